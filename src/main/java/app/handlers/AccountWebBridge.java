/*
 * Exposes methods to page JavaScript through the JavascriptInterface annotation, so a page shown
 * by UcetActivity can open other activities, report login and profile-update results, and log out.
 * Results arrive as JSON text. A "DONE" status writes phone, password and email into the
 * "UserPrefs" preferences, and any other status or a parse failure goes to the matching error
 * handler with the raw text. UI work is posted through runOnUiThread as AccountStatusMessageTask
 * or ProfileUrlLoader, because JavascriptInterface methods are called on a WebView background
 * thread rather than the main thread. logoutUser empties the same preferences the success paths
 * fill.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.ForgottenPasswordActivity;
import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.OchranaActivity;
import com.eltalor.jetax.PodminkyActivity;
import com.eltalor.jetax.RegistrationActivity;
import com.eltalor.jetax.SocialnisitiActivity;
import com.eltalor.jetax.UcetActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountWebBridge {
    /**
     * activity starts activities, opens preferences and posts UI-thread work; context is used only
     * as the package context when building Intents.
     */
    public final UcetActivity activity;
    public final Context context;

    public AccountWebBridge(UcetActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Each open method builds an explicit Intent from context and starts it through activity, with
     * no extras or flags.
     */
    @JavascriptInterface
    public void openForgottenPassword() {
        Intent intent = new Intent(context, ForgottenPasswordActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openSocialnisitiActivity() {
        Intent intent = new Intent(context, SocialnisitiActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openRegistration() {
        Intent intent = new Intent(context, RegistrationActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openOchrana() {
        Intent intent = new Intent(context, OchranaActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openPodminky() {
        Intent intent = new Intent(context, PodminkyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Expects an object with status, phone, password and email keys. A missing key throws
     * JSONException before apply, so the pending edits are dropped and handleLoginError receives
     * the raw response.
     */
    @JavascriptInterface
    public void handleLoginResponse(String response) {
        Context mActivity = activity;
        Log.d("UcetActivity", "Login response received");
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // equals is case-sensitive, so a status of "done" or "Done" takes the error path.
            if (jsonResponse.getString("status").equals("DONE")) {
                Log.d("UcetActivity", "Login successful");
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("UserPhone", jsonResponse.getString("phone"));
                editor.putString("UserPassword", jsonResponse.getString("password"));
                editor.putString("UserEmail", jsonResponse.getString("email"));
                // apply updates the in-memory preferences at once and writes to disk later, so
                // MainActivity started next already sees the new values.
                editor.apply();
                Intent intent = new Intent(context, MainActivity.class);
                mActivity.startActivity(intent);
            } else {
                handleLoginError(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleLoginError(response);
        }
    }

    /**
     * Same flow as handleLoginResponse, but the password and email are read from the newcode and
     * newemail keys. On success it stays on this screen and posts ProfileUrlLoader with index 1.
     */
    @JavascriptInterface
    public void handleUpdateResponse(String response) {
        UcetActivity mActivity = activity;
        Log.d("UcetActivity", "Update response received");
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.getString("status").equals("DONE")) {
                Log.d("UcetActivity", "Update successful");
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("UserPhone", jsonResponse.getString("phone"));
                editor.putString("UserPassword", jsonResponse.getString("newcode"));
                editor.putString("UserEmail", jsonResponse.getString("newemail"));
                editor.apply();
                mActivity.runOnUiThread(new ProfileUrlLoader(this, 1));
            } else {
                handleUpdateError(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleUpdateError(response);
        }
    }

    /**
     * Passes index 0 where handleLoginError passes 1, so both errors share one Runnable type told
     * apart by that number.
     */
    @JavascriptInterface
    public void handleUpdateError(String message) {
        Log.d("UcetActivity", "Update failed: " + message);
        AccountStatusMessageTask accountStatusMessageTask = new AccountStatusMessageTask(this, message, 0);
        activity.runOnUiThread(accountStatusMessageTask);
    }

    @JavascriptInterface
    public void handleLoginError(String message) {
        Log.d("UcetActivity", "Login failed: " + message);
        AccountStatusMessageTask accountStatusMessageTask = new AccountStatusMessageTask(this, message, 1);
        activity.runOnUiThread(accountStatusMessageTask);
    }

    /**
     * clear removes every key in "UserPrefs", not only the three written by the success paths,
     * before ProfileUrlLoader with index 0 is posted.
     */
    @JavascriptInterface
    public void logoutUser() {
        UcetActivity mActivity = activity;
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        Log.d("UcetActivity", "User data cleared and user logged out.");
        mActivity.runOnUiThread(new ProfileUrlLoader(this, 0));
    }
}
