package app.handlers;

import android.util.Log;
import android.webkit.JavascriptInterface;

public final class SmsWebBridge {
    // JavaScript interface methods
    @JavascriptInterface
    public void logData(String smsCode, String emailCode, String phoneCode) {
        // The verification code itself is kept out of the log
        Log.d("SmsActivity", "SMS Code: " + (smsCode != null ? "[hidden]" : "null"));
        Log.d("SmsActivity", "Email: " + emailCode);
        Log.d("SmsActivity", "Phone: " + phoneCode);
    }
}
