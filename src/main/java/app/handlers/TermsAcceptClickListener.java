/*
 * Records that the user accepted the terms. A tap stores AgreedToTerms as true in the given
 * preferences, then opens the main screen and finishes the terms screen so back cannot return to
 * it.
 */
package app.handlers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.TermsAndConditionsActivity;

public final class TermsAcceptClickListener implements View.OnClickListener {
    public final TermsAndConditionsActivity activity;
    public final SharedPreferences preferences;

    public TermsAcceptClickListener(TermsAndConditionsActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("AgreedToTerms", true);
        // apply writes to disk in the background, so the next screen starts without waiting.
        editor.apply();

        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
