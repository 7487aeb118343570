/*
 * Feeds device location into a WebView page. startLocationUpdates registers one shared
 * GpsLocationListener with the gps and network providers. pushLocationToWebView writes each fix
 * that listener receives into two form fields and passes it to a page function. The listener sets
 * locationFound after the first fix, and a permission failure is logged and ends the attempt.
 */
package app.handlers;

import android.location.LocationManager;
import android.util.Log;
import android.webkit.WebView;

public final class LocationHandler {
    /**
     * Written by GpsLocationListener; stays false until the first fix arrives.
     */
    public boolean locationFound = false;
    public final GpsLocationListener listener;
    public final LocationManager locationManager;
    public final WebView webView;

    public LocationHandler(LocationManager locationManager, WebView webView) {
        this.locationManager = locationManager;
        this.webView = webView;
        this.listener = new GpsLocationListener(this);
    }

    // Předá souřadnice do formuláře stránky ve WebView
    public static void pushLocationToWebView(LocationHandler handler, double latitude, double longitude) {
        Log.d("GPSLocationHandler", "Nastavujeme lat/lon ve WebView: Zeměpisná šířka=" + latitude + ", Zeměpisná délka=" + longitude);
        // The doubles use Java's default formatting. For example, 50.08 and 14.42 give
        // value='50.08' and startupdateLocationInfo(50.08, 14.42). The page has to define both
        // element ids and that function for the script to complete.
        String script = "javascript:(function() {document.getElementById('startsrclatmobile').value='" + latitude
                + "';document.getElementById('startsrclonmobile').value='" + longitude + "';startupdateLocationInfo(" + latitude
                + ", " + longitude + ");})()";
        // The null callback means the script's return value is discarded.
        handler.webView.evaluateJavascript(script, null);
    }

    public final void startLocationUpdates() {
        boolean gpsEnabled;
        try {
            // A SecurityException here returns before any listener is registered.
            gpsEnabled = this.locationManager.isProviderEnabled("gps");
        } catch (SecurityException e) {
            Log.e("GPSLocationHandler", "Není uděleno oprávnění pro aktualizace polohy", e);
            return;
        }
        GpsLocationListener gpsLocationListener = this.listener;
        try {
            if (gpsEnabled) {
                // A minimum time of 0 and a minimum distance of 0 request every update the
                // provider produces.
                this.locationManager.requestLocationUpdates("gps", 0L, 0.0f, gpsLocationListener);
            } else {
                Log.e("GPSLocationHandler", "GPS poskytovatel není povolen");
            }
            // Checked independently of gps, so either provider, both or neither may end up feeding
            // the same listener.
            if (this.locationManager.isProviderEnabled("network")) {
                this.locationManager.requestLocationUpdates("network", 0L, 0.0f, gpsLocationListener);
            } else {
                Log.e("GPSLocationHandler", "Síťový poskytovatel není povolen");
            }
        } catch (SecurityException e) {
            Log.e("GPSLocationHandler", "Není uděleno oprávnění pro aktualizace polohy", e);
        }
    }
}
