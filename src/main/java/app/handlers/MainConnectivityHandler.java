/*
 * ConnectivityListener for MainActivity. On loss it shows the offline layout and plays the lost
 * sound; on return it hides the layout and plays the returned sound. Mode 0 also reloads the
 * service selection page in the WebView when the connection comes back, while any other mode
 * leaves the page alone.
 */
package app.handlers;

import android.util.Log;
import android.view.View;

import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.R;

public final class MainConnectivityHandler implements ConnectivityListener {
    /**
     * 0 reloads the WebView when connectivity returns; every other value only toggles the layout
     * and plays the sounds.
     */
    public final int mode;
    public final MainActivity activity;

    public MainConnectivityHandler(MainActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        switch (this.mode) {
            case 0:
                if (!connected) {
                    Log.d("MainActivity", "No internet connection.");
                    this.activity.offlineLayout.setVisibility(View.VISIBLE);
                    this.activity.playSound(R.raw.internet_lost);
                    return;
                }
                Log.d("MainActivity", "Internet connection available.");
                this.activity.offlineLayout.setVisibility(View.GONE);
                this.activity.playSound(R.raw.internet_returned);
                // This load replaces whatever page was showing, so each reconnect in mode 0 brings
                // the WebView back to the service selection page.
                this.activity.webView.loadUrl("https://app.example/aplikace/android/service_selection.php");
                return;
            // Identical to mode 0 apart from the page reload.
            default:
                if (!connected) {
                    Log.d("MainActivity", "No internet connection.");
                    this.activity.offlineLayout.setVisibility(View.VISIBLE);
                    this.activity.playSound(R.raw.internet_lost);
                    return;
                }
                Log.d("MainActivity", "Internet connection available.");
                this.activity.offlineLayout.setVisibility(View.GONE);
                this.activity.playSound(R.raw.internet_returned);
                return;
        }
    }
}
