/*
 * JavaScript bridge for OchranaActivity's WebView with two calls, each starting one activity:
 * FacebookActivity or UcetActivity.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.FacebookActivity;
import com.eltalor.jetax.OchranaActivity;
import com.eltalor.jetax.UcetActivity;

public final class OchranaJsBridge {
    public final OchranaActivity activity;
    public final Context context;

    public OchranaJsBridge(OchranaActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    // region Navigace na stránky aplikace
    @JavascriptInterface
    public void openFacebookPage() {
        Context context = this.context;
        Intent intent = new Intent(context, FacebookActivity.class);
        // The Intent is built from the stored Context, while the launch goes through
        // OchranaActivity. The new screen therefore starts in that activity's task without extra
        // flags.
        this.activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openAccountPage() {
        Context context = this.context;
        Intent intent = new Intent(context, UcetActivity.class);
        this.activity.startActivity(intent);
    }
    // endregion
}
