/*
 * Exposes navigation calls that JavaScript in the order screen's WebView can make, each building
 * an explicit Intent for another screen. openAccountPage and the no-argument goToChatActivity
 * start from the stored activity and leave the order screen on the back stack. The methods taking
 * a URL start from the stored context with NEW_TASK and CLEAR_TOP and then finish the order
 * activity. openChatPage hands phone, password and id to the chat screen as extras.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.ChatActivity;
import com.eltalor.jetax.OrderActivity;
import com.eltalor.jetax.UcetActivity;

public final class OrderWebBridge {
    public final OrderActivity orderActivity;
    public final Context context;

    public OrderWebBridge(OrderActivity orderActivity, Context context) {
        this.orderActivity = orderActivity;
        this.context = context;
    }

    // JavaScript interface methods
    @JavascriptInterface
    public void openAccountPage() {
        Intent intent = new Intent(this.context, UcetActivity.class);
        orderActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void goToChatActivity() {

        Intent intent = new Intent(this.context, ChatActivity.class);
        orderActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void openChatPage(String userPhone, String userPassword, String obid) {
        Intent intent = new Intent(this.context, ChatActivity.class);

        // The receiving screen reads these values by the keys phone, password and uuid, so the
        // keys must match on both sides.
        intent.putExtra("phone", userPhone);
        intent.putExtra("password", userPassword);
        intent.putExtra("uuid", obid);

        this.context.startActivity(intent);
    }

    @JavascriptInterface
    public void goToAktivitaActivity(String targetUrl) {
        Intent intent = new Intent(this.context, AktivitaActivity.class);
        intent.putExtra("target_url", targetUrl);
        // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TOP removes
        // any activities above an existing AktivitaActivity instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
        // Finishing after the start call removes the order screen, so back does not return to it.
        orderActivity.finish();
    }

    /**
     * Overload with a URL. Unlike the no-argument version, it passes target_url, clears the stack
     * above ChatActivity and closes the order screen.
     */
    @JavascriptInterface
    public void goToChatActivity(String targetUrl) {
        Intent intent = new Intent(this.context, ChatActivity.class);
        intent.putExtra("target_url", targetUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
        orderActivity.finish();
    }
}
