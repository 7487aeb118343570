/*
 * JavaScript bridge that starts app activities from a page, passing each one a URL under the
 * target_url extra. Two calls forward a URL supplied by the page. openOrderActivity builds an
 * order-list URL from a phone number and password, then opens AktivitaActivity. All three launch
 * from the Context held in the public field.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.RegistrationActivity;
import com.eltalor.jetax.UcetActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class WebJsBridge {
    /**
     * The class has no constructor, so this field has to be assigned before any bridge call, since
     * every method starts activities from it.
     */
    public Context context;

    // region Navigace na stránky aplikace a vyvolání Intentů pomocí extras
    @JavascriptInterface
    public void goToUcetActivity(String url) {
        Log.d("JavaScriptInterface", "Navigating to URL: " + url);
        Context context = this.context;
        Intent intent = new Intent(context, UcetActivity.class);
        intent.putExtra("target_url", url);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void goToRegistrationActivity(String url) {
        Log.d("JavaScriptInterface", "Navigating to URL: " + url);
        Context context = this.context;
        Intent intent = new Intent(context, RegistrationActivity.class);
        intent.putExtra("target_url", url);
        context.startActivity(intent);
    }
    // endregion

    @JavascriptInterface
    public void openOrderActivity(String phone, String password) {
        Context context = this.context;
        try {
            // URLEncoder applies form encoding, so a space becomes + and @ becomes %40. UTF-8 is a
            // charset every Java platform must support, so the catch below is not expected to run.
            String url = "https://app.example/aplikace/android/all-orders-aktivita.php?phone=" + URLEncoder.encode(phone, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            Log.d("JavaScriptInterface", "Opening AktivitaActivity");
            Log.d("JavaScriptInterface", "Phone: " + phone);
            Intent intent = new Intent(context, AktivitaActivity.class);
            intent.putExtra("target_url", url);
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
