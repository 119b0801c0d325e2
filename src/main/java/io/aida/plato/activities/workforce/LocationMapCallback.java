package io.aida.plato.activities.workforce;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

final class LocationMapCallback implements OnMapReadyCallback {
    final Double latitude;
    final Double longitude;

    @Override
    public final void onMapReady(GoogleMap map) {
        Double boxed = latitude;
        if(boxed == null) {
            m.x.d.i_2.a();
            throw null;
        } else {
            double lat = boxed;
            boxed = longitude;
            if(boxed == null) {
                m.x.d.i_2.a();
                throw null;
            } else {
                double lng = boxed;
                map.a(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                map.a(CameraUpdateFactory.a(16.0F));
                UiSettings uiSettings = map.a();
                uiSettings.a(false);
                com.google.android.gms.maps.model.d_2 markerOptions = new com.google.android.gms.maps.model.d_2();
                markerOptions.a(new LatLng(latitude, longitude));
                map.a(markerOptions);
            }
        }
    }

    LocationMapCallback(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
