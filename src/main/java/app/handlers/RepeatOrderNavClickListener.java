/*
 * Handles taps on the repeat-order screen's bottom navigation. One instance is made per button
 * with a destination code, and onClick opens the matching screen through an explicit Intent
 * without closing the repeat-order screen.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.RepeatorederActivity;
import com.eltalor.jetax.SluzbyActivity;
import com.eltalor.jetax.UcetActivity;

public final class RepeatOrderNavClickListener implements View.OnClickListener {
    /**
     * 0 opens home, 1 services and 2 activity; every other value, including negatives, falls
     * through to the account screen.
     */
    public final int destination;
    public final RepeatorederActivity activity;

    public RepeatOrderNavClickListener(RepeatorederActivity activity, int destination) {
        this.destination = destination;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (destination) {
            case 0: // Home
                activity.startActivity(new Intent(activity, MainActivity.class));
                break;
            case 1: // Services
                activity.startActivity(new Intent(activity, SluzbyActivity.class));
                break;
            case 2: // Activity
                activity.startActivity(new Intent(activity, AktivitaActivity.class));
                break;
            default: // Account
                activity.startActivity(new Intent(activity, UcetActivity.class));
                break;
        }
    }
}
