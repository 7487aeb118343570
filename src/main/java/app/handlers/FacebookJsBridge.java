/*
 * JavaScript bridge for FacebookActivity's WebView. One call opens RegistrationActivity with a URL
 * extra, one opens UcetActivity, and one posts a UrlLoadRunnable carrying the given URL onto the
 * UI thread.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.FacebookActivity;
import com.eltalor.jetax.RegistrationActivity;
import com.eltalor.jetax.UcetActivity;

public final class FacebookJsBridge {
    public final FacebookActivity activity;
    public final Context context;

    public FacebookJsBridge(FacebookActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    // region Navigace na stránky aplikace
    @JavascriptInterface
    public void goToRegistrationActivity(String url) {
        Log.d("JavaScriptInterface", "Navigating to URL: " + url);
        Context context = this.context;
        Intent intent = new Intent(context, RegistrationActivity.class);
        // The URL travels under the key target_url, the same key WebJsBridge uses for its
        // launches.
        intent.putExtra("target_url", url);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openAccountPage() {
        Context context = this.context;
        Intent intent = new Intent(context, UcetActivity.class);
        // Built from the stored Context but started through the activity, so UcetActivity joins
        // FacebookActivity's task.
        this.activity.startActivity(intent);
    }
    // endregion

    @JavascriptInterface
    public void openWebView(String url) {
        Log.d("JavaScriptInterface", "Opening URL in WebView: " + url);
        // This runs on a WebView thread, so the work is posted to the UI thread. The 4 is passed
        // to UrlLoadRunnable as given.
        this.activity.runOnUiThread(new tasks.UrlLoadRunnable(this, 4, url));
    }
}
