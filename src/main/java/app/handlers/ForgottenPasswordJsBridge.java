/*
 * JavaScript bridge for ForgottenPasswordActivity's WebView, offering a single call that lets the
 * page start UcetActivity.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.ForgottenPasswordActivity;
import com.eltalor.jetax.UcetActivity;

public final class ForgottenPasswordJsBridge {
    public final ForgottenPasswordActivity activity;
    public final Context context;

    public ForgottenPasswordJsBridge(ForgottenPasswordActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    // region Navigace na stránky aplikace
    @JavascriptInterface
    public void openAccountPage() {
        Context context = this.context;
        Intent intent = new Intent(context, UcetActivity.class);
        // The Intent is built from the stored Context, but the launch goes through the activity,
        // so UcetActivity opens in that activity's task without extra flags.
        this.activity.startActivity(intent);
    }
    // endregion
}
