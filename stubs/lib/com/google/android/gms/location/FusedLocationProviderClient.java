// Stands in for play-services-location's FusedLocationProviderClient (the fused provider is a Google Play service,
// which can't be had here): location updates come from Android's LocationManager, GPS for high accuracy, else the
// network, each handed to the callback as a LocationResult on the given looper.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * This returns nothing, where the library returns a Task that reports whether the request was
     * registered. The provider also comes from the priority alone, GPS for high accuracy and the
     * network otherwise, rather than fusing several sources.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
