/*
 * Builds the home screen's bottom tab cells in code and tracks which tab is highlighted.
 * onCreateViewHolder makes a bare vertical cell holding an icon and a label. onBindViewHolder
 * paints each cell as selected or not, based on the shared selected index. Its click handler moves
 * that index, redraws every cell and posts the new position on the default EventBus.
 */
package io.aida.plato.activities.navigation

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.fragments.FeatureFragmentFactory
import io.aida.plato.models.FeatureList

/**
 * The home screen's tab bar: one cell per feature (its icon and name). A tap selects the cell and posts
 * CounterHolder(position), on which BottomNavigationActivity shows that feature's page.
 */
class BottomNavigationAdapter(private val activity: BottomNavigationActivity, private val features: FeatureList, level: OrganisationLevel) : RecyclerView.Adapter<BottomNavigationAdapter.TabHolder>() {

    private val themer = ThemeStyler(activity, level)
    /**
     * Position of the highlighted tab. It starts at the first feature and changes only when a
     * cell's click listener runs.
     */
    private var selected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
        val cell = LinearLayout(activity)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER
        cell.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val icon = ImageView(activity)
        // Converts 24 dp to pixels. On a screen with density 3.0 the icon is 72 × 72 px.
        val size = (24 * activity.resources.displayMetrics.density).toInt()
        cell.addView(icon, LinearLayout.LayoutParams(size, size))
        val name = TextView(activity)
        name.gravity = Gravity.CENTER
        name.maxLines = 1
        name.textSize = 10f
        cell.addView(name, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return TabHolder(cell, icon, name)
    }

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val feature = features[position]
        // This one flag chooses both the icon variant asked of FeatureFragmentFactory and the
        // label colour (accent or secondary text).
        val isSelected = position == selected
        holder.icon.setImageBitmap(FeatureFragmentFactory.getFeatureIcon(activity, themer, feature, isSelected))
        holder.name.text = feature.name
        holder.name.setTextColor(if (isSelected) themer.accentColor else themer.secondaryTextColor)
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time instead of capturing position, so the index
            // follows the cell if it has been rebound to another slot.
            selected = holder.adapterPosition
            // Only the index is stored, so every cell is rebound; that is what clears the
            // highlight from the tab that was selected before.
            notifyDataSetChanged()
            EventBus.getDefault().post(CounterHolder(selected))
        }
    }

    override fun getItemCount(): Int {
        return features.size
    }

    class TabHolder(view: View, val icon: ImageView, val name: TextView) : RecyclerView.ViewHolder(view)
}
