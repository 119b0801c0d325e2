// Stands in for play-services-places' Place (not served by the registry; Google also shut the PlacePicker down):
// a picked place, its position and its address.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();
}
