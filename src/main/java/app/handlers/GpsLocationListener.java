/*
 * Receives location fixes on behalf of a LocationHandler and pushes each one into the handler's
 * WebView. On the first fix it also sets the handler's locationFound flag and unregisters itself
 * from the LocationManager.
 */
package app.handlers;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public final class GpsLocationListener implements LocationListener {
    public final LocationHandler handler;

    public GpsLocationListener(LocationHandler locationhandler) {
        this.handler = locationhandler;
    }

    @Override
    public final void onLocationChanged(Location location) {
        LocationHandler handler = this.handler;
        boolean alreadyFound = handler.locationFound;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Only the first fix per handler reaches this branch. Removing this listener cancels both
        // the gps and the network requests, since LocationHandler registers the same instance with
        // each provider.
        if (!alreadyFound) {
            Log.d("GPSLocationHandler", "Získaná poloha - Zeměpisná šířka: " + latitude + ", Zeměpisná délka: " + longitude);
            LocationHandler.pushLocationToWebView(handler, latitude, longitude);
            handler.locationFound = true;
            handler.locationManager.removeUpdates(this);
            return;
        }
        Log.d("GPSLocationHandler", "Poloha již získána. Aktualizujeme hodnoty.");
        LocationHandler.pushLocationToWebView(handler, latitude, longitude);
    }

    @Override
    public final void onProviderDisabled(String str) {
    }

    @Override
    public final void onProviderEnabled(String str) {
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
