/*
 * Callback that receives one flag telling whether the device's active network is connected.
 */
package app.handlers;

public interface ConnectivityListener {
    void onConnectivityChanged(boolean connected);
}
