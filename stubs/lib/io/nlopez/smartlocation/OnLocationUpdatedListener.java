// Stands in for io.nlopez.smartlocation:library's OnLocationUpdatedListener (not served by the registry).
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
