/*
 * Shows one fixed location on a Google map once the map is ready. It centres the camera on the
 * stored coordinates, zooms in to street level, turns off every gesture so the view cannot be
 * moved, and drops a single marker there. Both coordinates are set at construction and must be
 * non-null by the time the map is ready.
 */
package io.aida.plato.activities.workforce;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

final class LocationMapCallback implements OnMapReadyCallback {
    final Double latitude;
    final Double longitude;

    @Override
    public final void onMapReady(GoogleMap map) {
        Double boxed = latitude;
        // A missing latitude or longitude throws a null-pointer exception before the map is
        // touched.
        if(boxed == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            double lat = boxed;
            boxed = longitude;
            if(boxed == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                double lng = boxed;
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                // The zoom comes after the centring; zoomTo keeps the current centre, so the
                // chosen point stays in the middle at level 16.
                map.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setAllGesturesEnabled(false);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(latitude, longitude));
                map.addMarker(markerOptions);
            }
        }
    }

    LocationMapCallback(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
