/*
 * Bound to one SmsActivity: each broadcast's sms_message extra goes into the code text view, and
 * the verification box is then shown.
 */
package app.handlers;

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
public final class VerificationCodeReceiver extends BroadcastReceiver {
    public final SmsActivity activity;

    public VerificationCodeReceiver(SmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The views are looked up on every broadcast, so the activity's layout must already be set
        // when one arrives.
        TextView verificationCodeText = activity.findViewById(R.id.verificationCodeText);
        // A missing extra yields null, which TextView shows as empty text.
        verificationCodeText.setText(intent.getStringExtra("sms_message"));
        activity.findViewById(R.id.verificationBox).setVisibility(View.VISIBLE);
    }
}
