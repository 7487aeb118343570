/*
 * Logs the value a WebView JavaScript evaluation passes back, at debug level under the
 * RegistrationActivity tag.
 */
package app.handlers;

import android.util.Log;
import android.webkit.ValueCallback;

public final class JsResultLogger implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String result) {
        Log.d("RegistrationActivity", "JavaScript evaluation result: " + result);
    }
}
