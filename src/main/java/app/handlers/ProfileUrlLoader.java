/*
 * When run, loads one of two fixed profile pages into the account activity's WebView. Action 0
 * loads the login-to-profile page, and any other value loads the profile page itself, replacing
 * whatever the WebView showed.
 */
package app.handlers;

public final class ProfileUrlLoader implements Runnable {
    public final int action;
    public final AccountWebBridge owner;

    public ProfileUrlLoader(AccountWebBridge owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> owner.activity.webView.loadUrl("https://service-backend.example/aplikace/android/login-to-profile.php");
            default -> owner.activity.webView.loadUrl("https://service-backend.example/aplikace/android/mujprofil.php");
        }
    }
}
