/*
 * Dialog button handler for MainActivity. navTarget 0 opens the new-version page through an
 * ACTION_VIEW intent. Any other value opens this app's details screen in the system settings.
 */
package app.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.eltalor.jetax.MainActivity;

public final class MainDialogListener implements DialogInterface.OnClickListener {

    public final int navTarget;

    public final MainActivity activity;

    public MainDialogListener(MainActivity activity, int navTarget) {
        this.navTarget = navTarget;
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.navTarget) {
            case 0:
                Context context = this.activity;
                // The system resolves ACTION_VIEW with an https Uri, normally to a browser.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/api/newversion.php")));
                break;
            default:
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Context settingsContext = this.activity;
                // The package Uri built from getPackageName tells the settings screen which app to
                // show.
                intent.setData(Uri.fromParts("package", settingsContext.getPackageName(), null));
                settingsContext.startActivity(intent);
                break;
        }
    }
}
