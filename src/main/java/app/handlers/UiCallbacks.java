/*
 * UiErrorTask, run as a Runnable, turns a failed registration reply into the title text on the
 * owner's RegistrationActivity and makes that title visible.
 */
package app.handlers;

import android.view.View;

import com.eltalor.jetax.RegistrationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiCallbacks {
    /**
     * Shows a failed registration's message on the registration screen, as
     * AccountStatusMessageTask does for the account screen.
     */
    public static final class UiErrorTask implements Runnable {
        public final RegistrationWebBridge owner;
        public final int action;
        public final String message;

        public UiErrorTask(RegistrationWebBridge owner, int action, String message) {
            this.owner = owner;
            this.action = action;
            this.message = message;
        }

        /**
         * The raw reply is parsed as JSON. Its message key gives the text; a reply without that
         * key, or one that is not JSON at all, gets the default failure text. Either way the title
         * is shown afterwards.
         */
        @Override
        public final void run() {
            RegistrationActivity activity = owner.activity;
            try {
                JSONObject json = new JSONObject(message);
                // This local hides the message field from here on; the field, the raw reply, was
                // read on the line above.
                String message = json.has("message")
                        ? json.getString("message")
                        : "Registration failed. Please try again.";
                activity.titleView.setText(message);
            } catch (JSONException e) {
                e.printStackTrace();
                activity.titleView.setText("Registration failed. Please try again.");
            }
            activity.titleView.setVisibility(View.VISIBLE);
        }
    }
}
