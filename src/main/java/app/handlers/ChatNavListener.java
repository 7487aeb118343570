/*
 * Click listener for ChatActivity's navigation buttons: the index given at construction fixes
 * which activity each click starts.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.ChatActivity;
import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.SluzbyActivity;
import com.eltalor.jetax.UcetActivity;

public final class ChatNavListener implements android.view.View.OnClickListener {
    /**
     * Read on every click but final, so a listener's target never changes after it is attached.
     */
    public final int index;
    public final ChatActivity activity;

    public ChatNavListener(ChatActivity activity, int index)
    {
        this.index = index;
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        Context mActivity = this.activity;
        // 0 opens MainActivity, 1 SluzbyActivity, 2 AktivitaActivity and every other value
        // UcetActivity. No branch leads back to ChatActivity, and the Intents carry no extras or
        // flags.
        switch (index){
            case 0 :
                Intent intent_2 = new Intent(mActivity, MainActivity.class);
                mActivity.startActivity(intent_2);
                break;

            case 1 :
                Intent intent_1 = new Intent(mActivity, SluzbyActivity.class);
                mActivity.startActivity(intent_1);
                break;
            case 2:
                Intent intent_3 = new Intent(mActivity, AktivitaActivity.class);
                mActivity.startActivity(intent_3);
                break;
            default:
                Intent intent_4 = new Intent(mActivity, UcetActivity.class);
                mActivity.startActivity(intent_4);
                break;
        }
    }
}
