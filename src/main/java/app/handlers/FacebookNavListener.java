/*
 * Click handler for FacebookActivity's navigation views. onClick starts the activity chosen by the
 * navTarget given at construction, using FacebookActivity as the launching Context.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.FacebookActivity;
import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.SluzbyActivity;
import com.eltalor.jetax.UcetActivity;

public final class FacebookNavListener implements View.OnClickListener {

    /**
     * Mapping: 0 to MainActivity, 1 to SluzbyActivity, 2 to AktivitaActivity, and any other value
     * to UcetActivity.
     */
    public final int navTarget;

    public final FacebookActivity activity;

    public FacebookNavListener(FacebookActivity activity, int navTarget) {
        this.navTarget = navTarget;
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        switch (this.navTarget) {
            case 0: {
                // Starting from the activity itself needs no FLAG_ACTIVITY_NEW_TASK and places the
                // new screen on the current task.
                Context context = this.activity;
                context.startActivity(new Intent(context, MainActivity.class));

                break;
            }
            case 1: {
                Context context = this.activity;
                context.startActivity(new Intent(context, SluzbyActivity.class));

                break;
            }
            case 2: {
                Context context = this.activity;
                context.startActivity(new Intent(context, AktivitaActivity.class));

                break;
            }
            // Every value outside 0 to 2 lands here; for example, navTarget 5 opens UcetActivity.
            default: {
                Context context = this.activity;
                context.startActivity(new Intent(context, UcetActivity.class));

                break;
            }
        }
    }
}
