package io.aida.plato.activities.profile

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Marks the home location on the profile's map and centres the map on it.
 */
class MapMarker(private val lat: Double, private val lng: Double) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        val position = LatLng(lat, lng)
        map.clear()
        map.addMarker(MarkerOptions().position(position))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
    }
}
