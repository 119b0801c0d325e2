package io.aida.plato.activities.profile

import com.google.android.gms.location.places.Place
import com.google.android.gms.maps.model.LatLng
import io.aida.plato.models.LocationItem

/**
 * The user's saved home location, as a picked place: shown on the map and saved again with the profile.
 */
class PlaceResult(private val location: LocationItem) : Place {

    override fun getLatLng(): LatLng {
        return LatLng(location.lat!!, location.lng!!)
    }

    override fun getAddress(): CharSequence {
        return location.address ?: ""
    }
}
