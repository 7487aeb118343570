/*
 * Gives JavaScript in the Socialnisiti WebView two calls, one opening the account screen and one
 * opening the Facebook screen. Each builds its Intent from the stored context and starts it from
 * the activity, so this screen remains underneath.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.FacebookActivity;
import com.eltalor.jetax.SocialnisitiActivity;
import com.eltalor.jetax.UcetActivity;

public final class SocialnisitiWebBridge {
    public final SocialnisitiActivity activity;
    public final Context context;

    public SocialnisitiWebBridge(SocialnisitiActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void openAccountPage() {
        Intent intent = new Intent(this.context, UcetActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openFacebookPage() {
        Intent intent = new Intent(this.context, FacebookActivity.class);
        activity.startActivity(intent);
    }
}
