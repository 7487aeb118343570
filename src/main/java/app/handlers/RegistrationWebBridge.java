/*
 * Receives calls from the registration page's JavaScript: opening the account screen, storing
 * phone, email and code through the activity, and handling the server's registration reply.
 * handleRegistrationResponse stores credentials only for a JSON reply whose status is DONE and
 * which carries all three fields. Every other outcome goes to handleRegistrationError, which logs
 * the reply and posts an error task to the UI thread.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.RegistrationActivity;
import com.eltalor.jetax.UcetActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationWebBridge {
    public final RegistrationActivity activity;
    public final Context context;

    public RegistrationWebBridge(RegistrationActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void openAccountPage() {
        Intent intent = new Intent(this.context, UcetActivity.class);
        this.context.startActivity(intent);
    }

    @JavascriptInterface
    public void saveToSharedPreferences(String phone, String email, String code) {
        // Passes the three values to the activity unchanged, with no check for null or empty
        // input.
        activity.saveCredentials(phone, email, code);
    }

    @JavascriptInterface
    public void logData(String message) {
    }


    @JavascriptInterface
    public void handleRegistrationResponse(String response) {
        Log.d("RegistrationActivity", "Registration response received: " + response);
        try {
            JSONObject responseJson = new JSONObject(response);
            // A missing status, phone, email or code makes getString throw, so such replies also
            // reach the error path; a reply like {"status":"PENDING"} gets there through the else
            // branch.
            if (responseJson.getString("status").equals("DONE")) {
                Log.d("RegistrationActivity", "Registration successful: " + responseJson.toString());
                String phone = responseJson.getString("phone");
                String email = responseJson.getString("email");
                String code = responseJson.getString("code");
                activity.saveCredentials(phone, email, code);
            } else {
                handleRegistrationError(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleRegistrationError(response);
        }
    }

    @JavascriptInterface
    public void handleRegistrationError(String response) {
        Log.d("RegistrationActivity", "Registration failed: " + response);
        // JavaScript interface methods run on a WebView background thread, so the error task is
        // handed to the UI thread with code 5 and the raw reply.
        activity.runOnUiThread(new UiCallbacks.UiErrorTask(this, 5, response));
    }
}
