/*
 * Builds one list of checkable rows from a session list: all tracks first, then each distinct
 * location, with sticky headers splitting the two groups. The chosen tracks and locations live in
 * two lists owned by the adapter, seeded from the filter passed in. A tap on a row flips its entry
 * and rebinds it, and callers read the choices through getSelectedTracks and getSelectedLocations.
 * applyFilter instead empties both lists and posts them on the EventBus.
 */
package io.aida.plato.activities.agenda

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
import io.aida.plato.models.Attendance
import io.aida.plato.models.ColoredTitle
import io.aida.plato.models.LocationItem
import io.aida.plato.models.LocationList4
import io.aida.plato.models.SessionList
import io.aida.plato.util.ImageUtils

/**
 * The agenda filter: the tracks and the locations of the sessions (under a "tracks" and a "locations" header),
 * each one checked or not. Starts from the filter in force.
 */
class SessionFilterAdapter(private val context: Context, sessions: SessionList, private val level: OrganisationLevel,
                           private val featureId: String, filteredTracks: Attendance?, filteredLocations: LocationList4?)
    : RecyclerView.Adapter<SessionFilterAdapter.OptionViewHolder>(), StickyHeaderAdapter<SessionFilterAdapter.HeaderViewHolder> {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeStyler(context, level)
    private val localiser = LocalizedStrings(context, level)
    private val tracks: Attendance = sessions.collectTracks()
    private val locations = LocationList4()
    /**
     * New lists rather than the ones passed in, so toggling never changes the caller's filter
     * lists; the items themselves are shared.
     */
    private val selectedTracks = Attendance()
    private val selectedLocations = LocationList4()

    init {
        // Keeps the first location seen for each id, in session order, and skips sessions with no
        // location; for sessions at locations A, B, A the list is A, B.
        for (session in sessions) {
            val location = session.location
            if (location != null && locations.findById(location.id) == null) {
                locations.add(location)
            }
        }
        if (filteredTracks != null) {
            selectedTracks.addAll(filteredTracks)
        }
        if (filteredLocations != null) {
            selectedLocations.addAll(filteredLocations)
        }
    }

    fun getSelectedTracks(): Attendance {
        // Returns the live list, not a copy, so later taps keep changing what the caller holds.
        return selectedTracks
    }

    fun getSelectedLocations(): LocationList4 {
        return selectedLocations
    }

    /** Clears every choice and applies the empty filter, which shows all sessions again. */
    fun applyFilter() {
        selectedTracks.clear()
        selectedLocations.clear()
        notifyDataSetChanged()
        // The posted event carries the adapter's own, now empty, lists.
        EventBus.getDefault().post(TracksAndLocations(selectedTracks, selectedLocations))
    }

    override fun getItemCount(): Int {
        // Positions 0 to tracks.size - 1 are tracks and the rest are locations; with 3 tracks and
        // 2 locations the count is 5, and position 4 is locations[1].
        return tracks.size + locations.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(inflater.inflate(R.layout.filter_item, parent, false))
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.index = position
        if (position < tracks.size) {
            val track = tracks[position] as ColoredTitle
            holder.title.text = track.title
            // Tracks are matched with contains, so by the track's own equality; locations below
            // are matched by id.
            holder.bindChecked(selectedTracks.contains(track))
        } else {
            val location = locations[position - tracks.size] as LocationItem
            holder.title.text = location.title
            holder.bindChecked(selectedLocations.findById(location.id) != null)
        }
    }

    private fun toggle(position: Int) {
        if (position < tracks.size) {
            val track = tracks[position] as ColoredTitle
            if (selectedTracks.contains(track)) selectedTracks.remove(track) else selectedTracks.add(track)
        } else {
            val location = locations[position - tracks.size] as LocationItem
            // Looked up by id, so the stored entry is removed even when it is a different object
            // from the one in locations, as with locations seeded from the filter passed in.
            val selected = selectedLocations.findById(location.id)
            if (selected != null) selectedLocations.remove(selected) else selectedLocations.add(location)
        }
        notifyItemChanged(position)
    }

    override fun getHeaderId(position: Int): Long {
        // The sticky-header decoration groups consecutive rows with the same id, so ids 0 and 1
        // give a tracks group and a locations group; an empty group has no rows.
        return if (position < tracks.size) 0L else 1L
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(inflater.inflate(R.layout.text_header_item, parent, false))
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.title.text = if (getHeaderId(position) == 0L) localiser.getString("agenda_filter.labels.tracks")
        else localiser.getString("agenda_filter.labels.locations")
    }

    inner class OptionViewHolder(view: View) : BaseViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        private val check: ImageView = view.findViewById(R.id.icon)
        /**
         * Set on each bind, so the click listener made once in init toggles whatever position the
         * holder shows now.
         */
        var index = 0

        init {
            view.setOnClickListener { toggle(index) }
            styler.applyCardStyle(view, listOf(title), listOf())
        }

        fun bindChecked(checked: Boolean) {
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether checked
            // or not; the tinted mark is rebuilt on every bind.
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
