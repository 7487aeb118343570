package f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltalor.jetax.R;
import com.eltalor.jetax.SmsActivity;

/**
 * Shows a received verification code ("SmsMessage.intent.MAIN") on the SMS screen.
 */
public final class A_2 extends BroadcastReceiver {
    public final int index;
    public final SmsActivity activity;

    public A_2(int index, Object activity) {
        this.index = index;
        this.activity = (SmsActivity) activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        TextView verificationCodeText = activity.findViewById(R.id.verificationCodeText);
        verificationCodeText.setText(intent.getStringExtra("sms_message"));
        activity.findViewById(R.id.verificationBox).setVisibility(View.VISIBLE);
    }
}
