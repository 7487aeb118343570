/*
 * Broadcast receiver that, for each broadcast it gets, asks ConnectivityManager for the active
 * network. It forwards that network's connected state to the ConnectivityListener held in the
 * static field.
 */
package app.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance; while it is null, broadcasts are ignored.
     */
    public static ConnectivityListener listener;

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectivityListener listener = ConnectivityReceiver.listener;
        if (listener != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network both produce false below, so the
            // listener always gets a definite answer.
            NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            listener.onConnectivityChanged(activeNetworkInfo != null && activeNetworkInfo.isConnected());
        }
    }
}
