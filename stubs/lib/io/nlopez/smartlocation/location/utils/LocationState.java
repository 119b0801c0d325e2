// Stands in for io.nlopez.smartlocation:library's LocationState (not served by the registry):
// whether the device's location services are switched on, read from the LocationManager.
package io.nlopez.smartlocation.location.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationState {
    private final LocationManager locationManager;

    public LocationState(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean locationServicesEnabled() {
        return isGpsAvailable() || isNetworkAvailable();
    }

    public boolean isGpsAvailable() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkAvailable() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isPassiveAvailable() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
    }
}
