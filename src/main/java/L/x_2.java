package L;

import android.view.WindowInsetsController;

public final class x_2 {
    /**
     * Keeps the status-bar icons light over the coloured bar (API 30 and above).
     */
    public static void v(WindowInsetsController insetsController) {
        insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
