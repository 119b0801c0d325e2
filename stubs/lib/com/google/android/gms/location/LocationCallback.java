// Stands in for play-services-location's LocationCallback (see FusedLocationProviderClient).
package com.google.android.gms.location;

/**
 * Unlike the real LocationCallback, this stub has no onLocationAvailability.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
