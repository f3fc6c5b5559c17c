// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location): hands on to Android's LocationManager, GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener androidListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, androidListener);
        // Only the interval is used: priority and fastest interval are dropped, and all updates
        // come from the GPS provider rather than fused sources.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                androidListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            locationManager(client).removeUpdates(androidListener);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
