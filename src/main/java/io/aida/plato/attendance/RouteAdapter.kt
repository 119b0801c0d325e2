/*
 * Lists the routes and keeps a single selection in selectedRoute, which starts as the route passed
 * in and changes on each tap. Binding compares every row to it by id to show the tick and the
 * accent colour. A tap updates it, redraws every row and posts the choice on the default EventBus.
 */
package io.aida.plato.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.LocationGroup
import io.aida.plato.models.RouteList
import io.aida.plato.util.ImageUtils
import java.util.Arrays

// The routes to choose from before punching in; a tap selects the route (RouteHolder event).
class RouteAdapter(private val context: Context, private val routes: RouteList, level: OrganisationLevel, private var selectedRoute: LocationGroup?) : RecyclerView.Adapter<RouteAdapter.RouteViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer = ThemeStyler(context, level)

    override fun getItemCount(): Int {
        return routes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        return RouteViewHolder(inflater.inflate(R.layout.route_card, parent, false))
    }

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val route = routes[position]
        holder.route = route
        holder.nameText.text = route.name
        // Matched by id rather than by object, so a selected route from another list instance
        // still shows as selected.
        val selected = selectedRoute != null && selectedRoute!!.id == route.id
        // INVISIBLE keeps the icon's space, so names stay aligned whether or not they carry the
        // tick.
        holder.icon.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        holder.nameText.setTextColor(if (selected) themer.accentColor else themer.primaryTextColor)
    }

    inner class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var route: LocationGroup? = null
        val card: View = itemView.findViewById(R.id.card)
        val nameText: TextView = itemView.findViewById(R.id.name)
        val icon: ImageView = itemView.findViewById(R.id.icon)

        init {
            themer.applyCardStyle(card, Arrays.asList(nameText), ArrayList())
            // The tick is tinted once per holder; binding only shows or hides it.
            icon.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.checked_black, themer.accentColor))
            card.setOnClickListener {
                // A card tapped before it is bound has no route and does nothing.
                val chosen = route ?: return@setOnClickListener
                selectedRoute = chosen
                // Every row is redrawn so the tick leaves the previously selected route.
                notifyDataSetChanged()
                EventBus.getDefault().post(RouteHolder(chosen))
            }
        }
    }
}
