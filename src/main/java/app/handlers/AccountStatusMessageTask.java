/*
 * Shows a server reply's "message" text in the account screen's title view, packaged as a Runnable
 * built from the owning bridge, the raw reply and an action code. Action 0 uses update wording for
 * its fallback text, and every other code uses login wording. Both branches parse the reply as
 * JSON and show a fixed fallback when the key is absent or the text is not valid JSON. They then
 * make the title visible.
 */
package app.handlers;

import android.view.View;

import com.eltalor.jetax.UcetActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountStatusMessageTask implements Runnable {
    /**
     * Picks the branch in run: 0 gives update wording, and any other value, including negatives,
     * gives login wording.
     */
    public final int action;
    public final AccountWebBridge owner;
    /**
     * Raw reply, expected to be a JSON object; any text that is not one goes to the catch and
     * shows the fallback.
     */
    public final String message;

    public AccountStatusMessageTask(AccountWebBridge owner, String message, int action) {
        this.action = action;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                String response = message;
                UcetActivity activity = owner.activity;
                try {
                    JSONObject json = new JSONObject(response);
                    // For example, {"message":"Saved"} shows "Saved", {} shows the fallback, and
                    // plain text such as "error" throws JSONException and reaches the catch below.
                    String message = json.has("message")
                            ? json.getString("message")
                            : "Update failed. Please try again.";
                    activity.titleText.setText(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.titleText.setText("Update failed. Please try again.");
                }
                // Runs after both the success path and the catch, so the title becomes visible
                // whatever the reply held.
                activity.titleText.setVisibility(View.VISIBLE);
            }
            // Same steps as case 0; only the fallback wording differs.
            default -> {
                String response = message;
                UcetActivity activity = owner.activity;
                try {
                    JSONObject json = new JSONObject(response);
                    String message = json.has("message")
                            ? json.getString("message")
                            : "Login failed. Please try again.";
                    activity.titleText.setText(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.titleText.setText("Login failed. Please try again.");
                }
                activity.titleText.setVisibility(View.VISIBLE);
            }
        }
    }
}
