/*
 * Builds the option list for filtering events: the distinct categories and locations found in the
 * events, each row checked when it is in the current filter. Positions run through the categories
 * first and then the locations. getHeaderId splits them the same way, so the sticky header
 * decoration puts one header over each block. Taps toggle rows in the adapter's own selection
 * lists, which the getters hand out. applyFilter empties both lists and posts them as an
 * EventFilterSelection.
 */
package io.aida.plato.activities.event_calendars

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.OrganisationLevel
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.models.CalendarIndex
import io.aida.plato.models.Event2
import io.aida.plato.models.Event3
import io.aida.plato.models.EventList
import io.aida.plato.models.LocationItem
import io.aida.plato.models.LocationList4
import io.aida.plato.util.ImageUtils

/**
 * The event calendar filter (EventFilterFragment): the categories and the locations of the events, under a
 * header each, checked or not. Starts from the filter in force.
 */
class EventFilterAdapter(private val context: Context, events: CalendarIndex, private val level: OrganisationLevel,
                         filteredCategories: EventList, filteredLocations: LocationList4)
    : RecyclerView.Adapter<EventFilterAdapter.OptionViewHolder>(), StickyHeaderAdapter<EventFilterAdapter.HeaderViewHolder> {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val localiser = LocalizedStrings(context, level)
    /**
     * Distinct categories and locations in the order they first appear among the events.
     */
    private val categories = EventList()
    private val locations = LocationList4()
    /**
     * The working selection. It is filled from the filter passed in but held in lists of its own,
     * so toggling does not edit filteredCategories or filteredLocations.
     */
    private val selectedCategories = EventList()
    private val selectedLocations = LocationList4()

    init {
        for (item in events) {
            // Items that are not Event2 are skipped, and so are events without a category or
            // location.
            val event = item as? Event2 ?: continue
            val category = event.category
            // Categories are deduplicated with contains, which relies on equality, while locations
            // are deduplicated by id.
            if (category != null && !categories.contains(category)) {
                categories.add(category)
            }
            val location = event.location
            if (location != null && locations.findById(location.id) == null) {
                locations.add(location)
            }
        }
        selectedCategories.addAll(filteredCategories)
        selectedLocations.addAll(filteredLocations)
    }

    /**
     * Returns the live list rather than a copy, so it reflects every later toggle and clear.
     */
    fun getSelectedCategories(): EventList {
        return selectedCategories
    }

    fun getSelectedLocations(): LocationList4 {
        return selectedLocations
    }

    /** Clears every choice and applies the empty filter, which shows all events again. */
    fun applyFilter() {
        selectedCategories.clear()
        selectedLocations.clear()
        notifyDataSetChanged()
        // Posts the adapter's own two lists, now empty.
        EventBus.getDefault().post(EventFilterSelection(selectedCategories, selectedLocations))
    }

    override fun getItemCount(): Int {
        // With 3 categories and 2 locations there are 5 rows: positions 0 to 2 are categories, and
        // positions 3 and 4 are locations.
        return categories.size + locations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(inflater.inflate(R.layout.filter_item, parent, false))
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.index = position
        // Same split as getItemCount: in that example, position 4 maps to locations[4 - 3], the
        // second location.
        if (position < categories.size) {
            // Category entries must be Event3 and location entries LocationItem, or the casts
            // throw.
            val category = categories[position] as Event3
            holder.title.text = category.title
            holder.bindChecked(selectedCategories.contains(category))
        } else {
            val location = locations[position - categories.size] as LocationItem
            holder.title.text = location.title
            // A location counts as checked when an entry with the same id is selected, not by
            // object identity.
            holder.bindChecked(selectedLocations.findById(location.id) != null)
        }
    }

    private fun toggle(position: Int) {
        if (position < categories.size) {
            val category = categories[position] as Event3
            if (selectedCategories.contains(category)) selectedCategories.remove(category) else selectedCategories.add(category)
        } else {
            val location = locations[position - categories.size] as LocationItem
            // The stored selected entry is removed rather than the listed one, because the two may
            // be different objects with the same id.
            val selected = selectedLocations.findById(location.id)
            if (selected != null) selectedLocations.remove(selected) else selectedLocations.add(location)
        }
        // Only the tapped row is rebound, to update its check mark.
        notifyItemChanged(position)
    }

    override fun getHeaderId(position: Int): Long {
        // Header 0 covers the category block and header 1 the location block. With no categories,
        // every row gets header 1.
        return if (position < categories.size) 0L else 1L
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(inflater.inflate(R.layout.text_header_item, parent, false))
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.title.text = if (getHeaderId(position) == 0L) localiser.getString("event_calendar.labels.categories")
        else localiser.getString("event_calendar.labels.locations")
    }

    inner class OptionViewHolder(view: View) : BaseViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        private val check: ImageView = view.findViewById(R.id.icon)
        /**
         * Position of the bound item, set in onBindViewHolder and read by the tap listener.
         */
        var index = 0

        init {
            view.setOnClickListener { toggle(index) }
            styler.applyCardStyle(view, listOf(title), listOf())
        }

        fun bindChecked(checked: Boolean) {
            // INVISIBLE instead of GONE keeps the icon's space, so titles line up whether a row is
            // checked or not.
            check.visibility = if (checked) View.VISIBLE else View.INVISIBLE
            check.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.checked_black, styler.accentColor))
        }
    }

    inner class HeaderViewHolder(view: View) : BaseViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)

        init {
            styler.applySecondaryStyle(view, listOf(), listOf(title))
        }
    }
}
