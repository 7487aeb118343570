/*
 * Exposes navigation calls to JavaScript running in a ChatActivity WebView. Two methods start
 * another activity directly. The order call hands its three strings to an OrderLaunchTask run on
 * the UI thread.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.ChatActivity;
import com.eltalor.jetax.FacebookActivity;
import com.eltalor.jetax.UcetActivity;

public final class ChatJsBridge {
    public final ChatActivity activity;
    public final Context context;

    public ChatJsBridge(ChatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    // region Navigace na stránky aplikace
    @JavascriptInterface
    public void openFacebookPage() {
        // The Intent is built from the stored Context but launched through the activity, so the
        // new screen opens in ChatActivity's task.
        Context context = this.context;
        Intent intent = new Intent(context, FacebookActivity.class);
        this.activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openAccountPage() {
        Context context = this.context;
        Intent intent = new Intent(context, UcetActivity.class);
        this.activity.startActivity(intent);
    }
    // endregion

    @JavascriptInterface
    public void openOrderActivity(String username, String password, String lang) {
        // JavaScript interface methods run on a WebView thread, not the UI thread, so the task is
        // posted through runOnUiThread. The trailing 1 is passed to OrderLaunchTask as given.
        this.activity.runOnUiThread(new OrderLaunchTask(this, username, password, lang, 1));
    }
}
