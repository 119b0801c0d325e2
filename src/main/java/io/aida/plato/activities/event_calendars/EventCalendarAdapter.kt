/*
 * Shows calendar entries as cards grouped under sticky date headers in a RecyclerView. The base
 * class keeps the full item list. The adapter works from a second list, `events`, which starts as
 * a copy of those items and is narrowed by location and category filters each time getItemCount
 * runs. Binding and header methods index into that narrowed list, so they depend on RecyclerView
 * asking for the count first. Each row is drawn either as a compact calendar line or as a full
 * event card. Taps open modal activities chosen by the entry's exact class. updateEvent and
 * updateFilters rebuild `events` from the base items and redraw.
 */
package io.aida.plato.activities.event_calendars

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import de.greenrobot.event.EventBus

import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.likes.BaseRecyclerAdapter
import io.aida.plato.feature.EventRsvps
import io.aida.plato.feature.OrganisationService
import io.aida.plato.models.AgendaItem
import io.aida.plato.models.Booking
import io.aida.plato.models.Session as CalendarEvent
import io.aida.plato.models.CalendarEvents
import io.aida.plato.models.Event2 as Event
import io.aida.plato.models.EventList
import io.aida.plato.models.LocationList4
import io.aida.plato.models.Session2 as Session
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

/**
 * calendarView picks the compact layout for every row. featureId may be null or empty: then no
 * feature settings are loaded and no RSVP badge lookup happens.
 */
class EventCalendarAdapter(private val context: Context, events: CalendarEvents<*>, private val level: OrganisationLevel, private val featureId: String?,
                                filteredLocations: LocationList4, filteredCategories: EventList, private val calendarView: Boolean)
    : BaseRecyclerAdapter<CalendarEvent, EventCalendarAdapter.EventViewHolder>(events), StickyHeaderAdapter<EventCalendarAdapter.DateHeaderViewHolder> {
    private var filteredLocations = LocationList4()
    private var filteredCategories = EventList()
    /**
     * Working list that bind and header methods read; it is reassigned by filtering and rebuilt
     * from the base items, never written back to them.
     */
    private var events: CalendarEvents<*>? = events.copy()
    private val inflater: LayoutInflater
    private val styler: ThemeStyler
    private val translator: LocalizedStrings
    private val locationBitmap: Bitmap
    /**
     * Assigned on every full-card bind, and the RSVP callback reads whichever service was assigned
     * last.
     */
    private lateinit var eventRsvpService: EventRsvps

    /**
     * Stays null when featureId is empty; the view holders then leave the time line visible.
     */
    private var calendarSettings: EventFeatureFlags? = null

    init {
        this.inflater = LayoutInflater.from(context)
        this.styler = ThemeStyler(context, level)
        this.translator = LocalizedStrings(context, level)
        this.locationBitmap = ImageUtils.withIconStyle(context, R.drawable.location_black_filled, styler.primaryTextColor)
        this.filteredLocations = filteredLocations
        this.filteredCategories = filteredCategories
        if (StringUtils.notEmpty(featureId)) {
            val organisationService = OrganisationService(context, level)
            // The feature must exist in the organisation for this id, otherwise the !! on the next
            // line throws during construction.
            val feature = organisationService.organisation.getFeature(featureId!!)
            calendarSettings = EventFeatureFlags(feature!!.config)
        }
    }

    // The active location and category filters are applied whenever the item count is requested
    override fun getItemCount(): Int {
        // Each call filters the list left by the previous call, so the list only gets wider again
        // when updateEvent or updateFilters reset it from the base items.
        if (!filteredLocations.isEmpty()) {
            events = events!!.filterByLocation(filteredLocations)
        }
        if (!filteredCategories.isEmpty()) {
            events = events!!.filterByCategory(filteredCategories)
        }
        return events!!.size
    }

    private fun showSeats(holder: EventViewHolder, event: Event) {
        // A maxRsvps of -1 means no seat count is shown and the badge keeps the state bind gave
        // it. With maxRsvps 50 and totalRsvps 12 the badge reads "38 " plus the localized seats
        // label.
        if (event.maxRsvps != -1) {
            val confirmedRsvps = event.totalRsvps
            holder.rsvpBadge.text = (event.maxRsvps - confirmedRsvps).toString() + " " + translator.getString("event_calendar.labels.seats")
            holder.rsvpBadge.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = inflater.inflate(R.layout.event_card, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val session = events!![position] as CalendarEvent
        holder.event = session
        // Holders are recycled, so the badge is hidden first and only the RSVP path below shows it
        // again.
        holder.rsvpBadge.visibility = View.GONE

        if (calendarView) {
            holder.calendarLayout.visibility = View.VISIBLE
            holder.fullLayout.visibility = View.GONE
            // SimpleDateFormat uses the device's default locale and time zone; a 14:05 start shows
            // as "2:05 PM".
            val simpleDateFormat = SimpleDateFormat("h:mm a")
            holder.calendarStartTime.text = String.format("%s", simpleDateFormat.format(session.startTime))
            if (session.endTime != null) {
                holder.calendarEndTime.visibility = View.VISIBLE
                holder.calendarEndTime.text = String.format("%s", simpleDateFormat.format(session.endTime))
            }
            else {
                holder.calendarEndTime.visibility = View.GONE
            }

            // For a session spanning days, timeView gets the end with its date, e.g. "Mar 6, 9:00
            // AM"; single-day sessions leave timeView untouched.
            if(session.getStartDay() != session.getEndDay()) {
                val multiDateFormat = SimpleDateFormat("MMM d, h:mm a")
                holder.timeView.text = String.format("%s", multiDateFormat.format(session.endTime))
            }

            if (session.location != null) {
                holder.calendarLocation.text = session.location!!.title
            }
            else {
                holder.calendarLocation.text = ""
            }
            holder.calendarTitle.text = session.title
        }
        else {
            // Exact class match, so only Event2 instances get the full card; sessions, bookings
            // and agenda items get no full-card content in this mode.
            if(session.javaClass == Event::class.java) {
                val event = session as Event
                holder.calendarLayout.visibility = View.GONE
                holder.fullLayout.visibility = View.VISIBLE
                // An explicit adapter featureId wins; otherwise the event's own feature selection
                // id is used, and the !! below throws if that is null too.
                val currentFeatureId = if(featureId == null) event.getFeatureSelectionId() else featureId
                eventRsvpService = EventRsvps(context, currentFeatureId!!, level)
                val title = event.title
                holder.title.text = title
                val simpleDateFormat = SimpleDateFormat("MMM d, h:mm a")
                // Same day gives "Mar 5, 9:00 AM - 5:00 PM"; across days both ends carry a date,
                // e.g. "Mar 5, 9:00 AM - Mar 6, 1:00 PM".
                if(event.getStartDay() == event.getEndDay()) {
                    val timeFormat = SimpleDateFormat("h:mm a")
                    holder.timeView.text = String.format("%s - %s", simpleDateFormat.format(event.startTime), timeFormat.format(event.endTime))
                }
                else {
                    holder.timeView.text = String.format("%s - %s", simpleDateFormat.format(event.startTime), simpleDateFormat.format(event.endTime))
                }
                val category = event.category
                if (category != null) {
                    holder.categories.text = category.title
                    holder.categories.visibility = View.VISIBLE
                } else {
                    holder.categories.visibility = View.GONE
                }
                val cover = event.cover
                // An empty cover string loads the bundled placeholder through Picasso instead of
                // calling setCover.
                if (cover.isEmpty()) {
                    Picasso.get().load(R.drawable.event_placeholder).into(holder.cover)
                } else {
                    holder.cover.setCover(cover)
                }
                val location = event.location
                if (location != null) {
                    holder.locationTitle.text = location.title
                    holder.locationContainer.visibility = View.VISIBLE
                } else {
                    holder.locationContainer.visibility = View.GONE
                }
                // Only runs when the adapter itself has a feature id, not a fallback id.
                // AccessGuard decides which of the two callbacks runs: the first checks the user's
                // RSVP, and the second shows only the seat count.
                if (StringUtils.notEmpty(featureId)) {
                    AccessGuard.runIfAllowedOrElse(context, level, object : Refreshable {
                        override fun refresh() {
                            val eventRsvp = eventRsvpService.findRsvp(event.identity)
                            // An attending RSVP replaces the seat count with the confirmed label;
                            // a missing or non-attending RSVP falls through to showSeats.
                            if (eventRsvp != null && eventRsvp.isAttending) {
                                holder.rsvpBadge.text = translator.getString("event_calendar.labels.rsvp_confirmed")
                                holder.rsvpBadge.visibility = View.VISIBLE
                            } else {
                                showSeats(holder, event)
                            }
                        }
                    }, object : Refreshable {
                        override fun refresh() {
                            showSeats(holder, event)
                        }
                    })
                }
            }
        }
    }

    override fun getHeaderId(position: Int): Long {
        // Positions returning the same id share one sticky header, so consecutive entries on the
        // same day sit under a single date.
        return events!!.headerIdAt(position).toLong()
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): DateHeaderViewHolder {
        val resource = R.layout.event_date_item
        val view = inflater.inflate(resource, viewGroup, false)
        return DateHeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(headerViewHolder: DateHeaderViewHolder, position: Int) {
        val key = events!!.headerIdAt(position)
        val date = events!!.dateForHeader(key)
        // "dd MMM" gives e.g. "05 Mar". The today marker compares these strings, so it matches on
        // day and month only.
        val simpleDateFormat = SimpleDateFormat("dd MMM")
        val dateString = simpleDateFormat.format(date)
        headerViewHolder.title.text = dateString
        if (dateString == simpleDateFormat.format(Date())) {
            headerViewHolder.today.visibility = View.VISIBLE
        } else {
            headerViewHolder.today.visibility = View.GONE
        }
    }

    // puts the changed event (e.g. after an RSVP) in the place of the shown one with the same identity
    fun updateEvent(event: Event) {
        for (index in items.indices) {
            val item = items[index]
            if (item is Event && item.identity == event.identity) {
                items[index] = event
            }
        }
        // The base items must be a CalendarEvents for this cast. Rebuilding from them drops the
        // current filtering, which getItemCount applies again on the next count.
        this.events = (this.items as CalendarEvents<*>).copy()
        notifyDataSetChanged()
    }

    fun updateFilters(filteredLocations: LocationList4, filteredCategories: EventList) {
        // Resetting to the full base items before storing the new filters lets the next
        // getItemCount narrow from scratch rather than from the old result.
        this.events = (this.items as CalendarEvents<*>).copy()
        this.filteredLocations = filteredLocations
        this.filteredCategories = filteredCategories
        notifyDataSetChanged()
    }

    inner class EventViewHolder(view: View) : BaseViewHolder(view) {
        val container: View
        val fullLayout: View
        val calendarLayout: View
        val timeView: TextView
        val title: TextView
        val categories: TextView
        val rsvpBadge: TextView
        val locationImage: ImageView
        val locationContainer: View
        val locationTitle: TextView
        val cover: CoverImageView
        val calendarStartTime: TextView
        val calendarEndTime: TextView
        val calendarTitle: TextView
        val calendarLocation: TextView
        val calendarSeparator: View

        /**
         * Set in onBindViewHolder; the click listeners below read it with !!, so they rely on the
         * holder having been bound.
         */
        var event: CalendarEvent? = null

        init {
            container = itemView.findViewById(R.id.container)
            fullLayout = itemView.findViewById(R.id.event_full_layout)
            calendarLayout = itemView.findViewById(R.id.calendar_layout)
            container.setBackgroundColor(styler.cardColor)
            timeView = itemView.findViewById(R.id.time)
            title = itemView.findViewById(R.id.title)
            categories = itemView.findViewById(R.id.categories)
            rsvpBadge = itemView.findViewById(R.id.rsvp_badge)
            locationImage = itemView.findViewById(R.id.location)
            locationContainer = itemView.findViewById(R.id.location_container)
            locationTitle = itemView.findViewById(R.id.location_title)
            cover = itemView.findViewById(R.id.cover)
            calendarStartTime = itemView.findViewById(R.id.calendar_start_time)
            calendarEndTime = itemView.findViewById(R.id.calendar_end_time)
            calendarTitle = itemView.findViewById(R.id.calendar_title)
            calendarLocation = itemView.findViewById(R.id.calendar_location)
            calendarSeparator = itemView.findViewById(R.id.calendar_separator)
            // Read once when the holder is created, so a feature with showTime off hides the time
            // line on every card, including recycled ones.
            if(calendarSettings != null) {
                if(!calendarSettings!!.showTime())
                    timeView.visibility = View.GONE
            }
            // Dispatch is by exact class. Event2 opens the feature item modal with its identity.
            // Session2 uses its itemId and its own featureId when the adapter has none. Booking
            // opens the meeting confirmation modal with user and booking passed as strings.
            // AgendaItem always uses its own feature and item ids.
            itemView.setOnClickListener {
                if (event!!.javaClass == Event::class.java) {
                    val event = event as Event
                    val currentFeatureId = if(featureId == null) event.getFeatureSelectionId() else featureId

                    val featureIntent = Intent(context, FeatureItemModalActivity::class.java)
                    val intentBuilder = IntentBuilder(featureIntent)
                    intentBuilder.withLevel(level)
                    intentBuilder.putString("item_id", event.identity)
                    intentBuilder.putString("feature_id", currentFeatureId)
                    intentBuilder.apply()
                    context.startActivity(featureIntent)
                }
                else if(event!!.javaClass == Session::class.java) {
                    val session = event as Session
                    val currentFeatureId = if(featureId == null) session.featureId else featureId

                    val featureIntent = Intent(context, FeatureItemModalActivity::class.java)
                    val intentBuilder = IntentBuilder(featureIntent)
                    intentBuilder.withLevel(level)
                    intentBuilder.putString("item_id", session.itemId)
                    intentBuilder.putString("feature_id", currentFeatureId)
                    intentBuilder.apply()
                    context.startActivity(featureIntent)
                }
                else if (event!!.javaClass == Booking::class.java) {
                    val booking = event as Booking
                    val confirmIntent = Intent(context, ConfirmMeetingModalActivity::class.java)
                    val intentBuilder = IntentBuilder(confirmIntent)
                    intentBuilder.withLevel(level)
                    // User and booking travel through the intent as their toString output, so the
                    // receiving activity must parse that form.
                    intentBuilder.putString("user", booking.user.toString())
                    intentBuilder.putString("slot_request", booking.toString())
                    intentBuilder.apply()
                    context.startActivity(confirmIntent)
                }
                else if (event!!.javaClass == AgendaItem::class.java) {
                    val agendaItem = event as AgendaItem
                    val featureIntent = Intent(context, FeatureItemModalActivity::class.java)
                    val intentBuilder = IntentBuilder(featureIntent)
                    intentBuilder.withLevel(level)
                    intentBuilder.putString("feature_id", agendaItem.featureId)
                    intentBuilder.putString("item_id", agendaItem.itemId)
                    intentBuilder.apply()
                    context.startActivity(featureIntent)
                }
            }
            locationContainer.setOnClickListener {
                if (event!!.javaClass == Event::class.java) {
                    val event = event as Event
                    val location = event.location
                    // The location modal opens only when there is something to show on a map: an
                    // address or coordinates.
                    if (location != null && (location.hasAddress() || location.hasCoordinates())) {
                        val locationIntent = Intent(context, LocationModalActivity::class.java)
                        val intentBuilder = IntentBuilder(locationIntent)
                        intentBuilder.withLevel(level)
                        intentBuilder.putString("location", location.toString())
                        intentBuilder.apply()
                        context.startActivity(locationIntent)
                    }
                }
            }
            categories.setOnClickListener {
                if (event!!.javaClass == Event::class.java) {
                    val event = event as Event
                    val category = event.category
                    // Duplicates are skipped. The category is added to the adapter's own filter
                    // list in place, and then the combined selection is posted on the default
                    // EventBus.
                    if (category != null && !filteredCategories.contains(category)) {
                        filteredCategories.add(category)
                        EventBus.getDefault().post(EventFilterSelection(filteredCategories, filteredLocations))
                    }
                }
            }
            applyTheme()
        }

        /**
         * Runs from the constructor, so these colours and texts apply to every new holder. The
         * badge text defaults to the confirmed label until showSeats overwrites it.
         */
        override fun applyTheme() {
            val textViewList = Arrays.asList(title, timeView, locationTitle, calendarStartTime, calendarEndTime, calendarTitle, calendarLocation)
            styler.applyCardStyle(itemView, textViewList, ArrayList())
            locationImage.setImageBitmap(locationBitmap)
            categories.setTextColor(styler.accentColor)
            (rsvpBadge.background as GradientDrawable).setColor(styler.greenColor)
            rsvpBadge.setTextColor(styler.whiteColor)
            rsvpBadge.text = translator.getString("event_calendar.labels.rsvp_confirmed")
            calendarSeparator.setBackgroundColor(styler.primaryTextColor)
        }
    }

    inner class DateHeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val title: TextView
        val cardLayout: LinearLayout
        val today: TextView

        init {
            title = itemView.findViewById(R.id.title)
            cardLayout = itemView.findViewById(R.id.card_layout)
            today = itemView.findViewById(R.id.today)
            applyTheme()
        }

        override fun applyTheme() {
            styler.applyCardStyle(cardLayout, Arrays.asList(title, today), ArrayList())
            // Header cards use the card colour at half opacity, so rows scrolling beneath stay
            // faintly visible.
            cardLayout.setBackgroundColor(ImageUtils.adjustAlpha(styler.cardColor, 0.5f))
        }
    }

}
