package app.handlers;

import android.view.WindowInsetsController;

public final class StatusBarAppearance {
    /**
     * Keeps the status-bar icons light over the coloured bar (API 30 and above).
     */
    public static void keepLightIcons(WindowInsetsController insetsController) {
        insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
