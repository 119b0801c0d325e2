// Stands in for play-services-location's LocationServices: the fused location provider is a Google Play service,
// which can't be had here; its client hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
