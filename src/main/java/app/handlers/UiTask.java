/*
 * Runs one small UI action chosen by index, and target's type depends on that index. Indexes 16 to
 * 19, 21 and 22 reset the back-press counter on the matching activity. Index 20 writes a
 * verification code into the registration page. Any other index shows a refusal toast on the SMS
 * screen.
 */
package app.handlers;

import android.widget.Toast;

import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.OchranaActivity;
import com.eltalor.jetax.OrderActivity;
import com.eltalor.jetax.PodminkyActivity;
import com.eltalor.jetax.RegistrationActivity;
import com.eltalor.jetax.RepeatorederActivity;
import com.eltalor.jetax.SluzbyActivity;
import com.eltalor.jetax.SmsActivity;

public final class UiTask implements Runnable {
    public final int index;
    /**
     * Cast in run() to the type its index needs; a target of the wrong type throws
     * ClassCastException.
     */
    public final Object target;

    public UiTask(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (index) {
            case 16 -> ((MainActivity) target).backPressCount = 0;
            case 17 -> ((OchranaActivity) target).backPressCount = 0;
            case 18 -> ((OrderActivity) target).backPressCount = 0;
            case 19 -> ((PodminkyActivity) target).backPressCount = 0;
            // The 4-digit verification code goes into the registration page's code field
            case 20 -> RegistrationActivity.instance.webView.evaluateJavascript(
                    "document.getElementById('code').value = '" + target + "';", null);
            case 21 -> ((RepeatorederActivity) target).backPressCount = 0;
            case 22 -> ((SluzbyActivity) target).backPressCount = 0;
            // Every index not listed above lands here, so target must then be an SmsActivity.
            default -> Toast.makeText((SmsActivity) target,
                    "Oprávnění k oznámením nebylo uděleno", Toast.LENGTH_SHORT).show();
        }
    }
}
