/*
 * Runnable for the registration screen, chosen by an action code. Code 0 resets the activity's
 * back-press counter to zero. Any other value opens the main screen and finishes the registration
 * screen, so back does not lead to it again.
 */
package app.handlers;

import android.content.Intent;

import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.RegistrationActivity;

public final class RegistrationFinishTask implements Runnable {
    public final int action;
        public final RegistrationActivity activity;

        public RegistrationFinishTask(RegistrationActivity activity, int action) {
            this.action = action;
            this.activity = activity;
        }

        @Override
        public final void run() {
            switch (action) {
                case 0 -> {
                    activity.backPressCount = 0;
                }
                default -> {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
            }
        }
    }
