/*
 * Shows a route's locations against the list of those already checked in. Binding ticks each
 * location whose id appears in checkedInLocations. A tap starts a check-in only while the user is
 * not punched out, and the check-in is passed on through the default EventBus once LocationDialogs
 * delivers a location fix. This adapter never adds to checkedInLocations and doesn't rebind after
 * a tap, so a new tick appears only once that list holds the location and the row is bound again.
 */
package io.aida.plato.attendance

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.LocationItem
import io.aida.plato.models.LocationList4
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LocationDialogs
import io.aida.plato.util.StringUtils
import io.nlopez.smartlocation.OnLocationUpdatedListener
import java.util.Arrays

// The locations of the chosen route. While punched in, tapping a location not yet visited takes a location fix
// and checks in there (RouteLocation event); visited locations carry a tick.
class RouteLocationAdapter(private val context: Context, private val routeLocations: LocationList4, level: OrganisationLevel, private val checkedInLocations: LocationList4, private val punchedOut: Boolean) : RecyclerView.Adapter<RouteLocationAdapter.RouteLocationViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer = ThemeStyler(context, level)
    private val localiser = LocalizedStrings(context, level)

    override fun getItemCount(): Int {
        return routeLocations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteLocationViewHolder {
        return RouteLocationViewHolder(inflater.inflate(R.layout.route_location_card, parent, false))
    }

    override fun onBindViewHolder(holder: RouteLocationViewHolder, position: Int) {
        val location = routeLocations[position]
        holder.location = location
        holder.titleText.text = location.title
        val address = location.address
        // A blank address hides its line instead of leaving an empty gap.
        holder.addressText.visibility = if (StringUtils.isBlank(address)) View.GONE else View.VISIBLE
        holder.addressText.text = address
        holder.icon.visibility = if (isCheckedIn(location)) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A linear scan matching by id, run for each bound row and each tap; an empty checked-in list
     * means nothing is ticked.
     */
    private fun isCheckedIn(location: LocationItem): Boolean {
        for (checkedIn in checkedInLocations) {
            if (checkedIn.id == location.id) {
                return true
            }
        }
        return false
    }

    inner class RouteLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var location: LocationItem? = null
        val card: View = itemView.findViewById(R.id.card)
        val titleText: TextView = itemView.findViewById(R.id.title)
        val addressText: TextView = itemView.findViewById(R.id.address)
        val icon: ImageView = itemView.findViewById(R.id.icon)

        init {
            themer.applyCardStyle(card, Arrays.asList(addressText), Arrays.asList(titleText))
            icon.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.checked_black, themer.accentColor))
            card.setOnClickListener {
                val routeLocation = location ?: return@setOnClickListener
                // No check-in once punched out, and no second check-in at the same location.
                if (punchedOut || isCheckedIn(routeLocation)) {
                    return@setOnClickListener
                }
                // The posted event carries the tapped location together with the fix taken after
                // the tap.
                LocationDialogs.ensureLocation(context, localiser, object : OnLocationUpdatedListener {
                    override fun onLocationUpdated(current: Location) {
                        EventBus.getDefault().post(RouteLocation(routeLocation, current))
                    }
                })
            }
        }
    }
}
