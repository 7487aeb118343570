/*
 * Lets the repeat-order page's JavaScript open the account screen, reopen the repeat-order screen
 * with the user's details, jump to the activity screen, or open the activity screen on the
 * all-orders page. URLs travel as the target_url extra. goToAktivitaActivity also clears the stack
 * above its target and finishes this screen, while openOrderActivity leaves it open.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.RepeatorederActivity;
import com.eltalor.jetax.UcetActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class RepeatOrderWebBridge {
    public final RepeatorederActivity activity;
    public final Context context;

    public RepeatOrderWebBridge(RepeatorederActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    // JavaScript interface methods
    @JavascriptInterface
    public void openAccountPage() {
        Intent intent = new Intent(this.context, UcetActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openRepeatOrderActivity(String userPhone, String userPassword, String obid) {
        Intent intent = new Intent(this.context, RepeatorederActivity.class);

        // The keys UserPhone, UserPassword and obid must match what the repeat-order screen reads
        // from its Intent.
        intent.putExtra("UserPhone", userPhone);
        intent.putExtra("UserPassword", userPassword);
        intent.putExtra("obid", obid);

        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void goToAktivitaActivity(String targetUrl) {
        Intent intent = new Intent(this.context, AktivitaActivity.class);
        intent.putExtra("target_url", targetUrl);
        // CLEAR_TOP reuses an existing AktivitaActivity by removing activities above it, and
        // NEW_TASK permits the start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
        activity.finish();
    }

    @JavascriptInterface
    public void openOrderActivity(String userPhone, String Password) {
        try {
            // Each value is URL-encoded so that &, + or spaces cannot break the query; for
            // example, "+1 2" becomes %2B1+2.
            String targetUrl = "https://service-backend.example/aplikace/android/all-orders-aktivita.php?phone="
                    + URLEncoder.encode(userPhone, "UTF-8")
                    + "&password=" + URLEncoder.encode(Password, "UTF-8");

            // The URL carries the password, so it is not logged
            Log.d("RepeatorederActivity", "Opening AktivitaActivity with all-orders URL");
            // Only the phone is logged here.
            Log.d("RepeatorederActivity", "Phone: " + userPhone);

            Intent intent = new Intent(this.context, AktivitaActivity.class);
            intent.putExtra("target_url", targetUrl);

            this.context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
