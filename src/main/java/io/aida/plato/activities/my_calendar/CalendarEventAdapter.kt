/*
 * Binds a list of calendar entries (sessions, appointments, bookings, agenda items, events) to
 * cards in a RecyclerView, grouped under sticky date headers. The list held in eventItems drives
 * the item count, card binding, header ids and header dates, with BaseList supplying the section
 * index and section date for each position. Binding picks a card title by the item's exact runtime
 * class, and tapping a card opens a modal activity chosen the same way, passing the organisation
 * level and ids through IntentBuilder. When a featureId is given, feature flags are loaded at
 * construction and can hide the time field. Theme styling is applied once when each holder is
 * created, not on every bind.
 */
package io.aida.plato.activities.my_calendar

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
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import com.thoughtworks.live2018.R
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.event_calendars.EventFeatureFlags
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.likes.BaseRecyclerAdapter
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.Appointment
import io.aida.plato.models.AgendaItem
import io.aida.plato.models.BaseList
import io.aida.plato.models.Booking
import io.aida.plato.models.Event2
import io.aida.plato.models.Session
import io.aida.plato.models.Session2
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

/**
 * The base class gets the passed list cast to List<Session>, while counting, binding and header
 * lookups all go through eventItems, the result of events.copyList().
 */
class CalendarEventAdapter (private val context: Context, events: BaseList<*>, private val level: OrganisationLevel, private val featureId: String?) : BaseRecyclerAdapter<Session, CalendarEventAdapter.EventViewHolder>(events as List<Session>), StickyHeaderAdapter<CalendarEventAdapter.DateHeaderViewHolder> {

    /**
     * Never reassigned in this class, so the !! reads below rely on it staying non-null after
     * construction.
     */
    private var eventItems: BaseList<*>? = events.copyList()
    private val inflater: LayoutInflater
    private val styler: ThemeStyler
    private val translator: LocalizedStrings
    /**
     * Tinted once with the primary text colour and shared by every EventViewHolder.
     */
    private val locationIcon: Bitmap

    /**
     * Stays null unless a featureId was passed; EventViewHolder's init reads it, so it must be set
     * before any holder is created, which the init block below does.
     */
    private var calendar: EventFeatureFlags? = null

    init {
        this.inflater = LayoutInflater.from(context)
        this.styler = ThemeStyler(context, level)
        this.translator = LocalizedStrings(context, level)
        this.locationIcon = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, styler.getPrimaryTextColor())

        if (featureId != null) {
            val organisationService = OrganisationService(context, level)
            val organisation = organisationService.getOrganisation()
            val f = organisation.findFeature(featureId)
            // If findFeature returns null, the flags are still built, from a null config.
            calendar = EventFeatureFlags(f?.config)
        }
    }

    override fun getItemCount() = eventItems!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = inflater.inflate(R.layout.event_card, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {

        // Positions index eventItems directly, so every element is expected to be a Session or one
        // of its subclasses.
        val event = eventItems!![position] as Session
        holder.event = event

        // Hiding RSVP by default
        holder.rsvpBadge.visibility = View.GONE

        // Holders are recycled, so both layout visibilities are reset on every bind rather than
        // relying on their inflated state.
        holder.calendarLayout.visibility = View.VISIBLE
        holder.eventFullLayout.visibility = View.GONE

        // Uses the default locale and time zone; for example, 14:05 formats as "2:05 PM".
        val startTime= SimpleDateFormat("h:mm a")

        holder.calendarStartTime.text = String.format("%s", startTime.format(event.startTime))

        // A missing end time hides the field and does not leave the previous card's text showing.
        if (event.endTime != null) {
            holder.calendarEndTime.visibility = View.VISIBLE
            holder.calendarEndTime.text = String.format("%s", startTime.format(event.endTime))
        } else {
            holder.calendarEndTime.visibility = View.GONE
        }


        // Events spanning several days show the end date as well
        if (event.startDay != event.endDay) {
            // Writes into the time view, not calendarEndTime; for example, an end at 14:05 on
            // March 3 shows "Mar 3, 2:05 PM".
            val multiDayLabel = SimpleDateFormat("MMM d, h:mm a")
            holder.time.text = String.format("%s", multiDayLabel.format(event.endTime))
        }

        val location = event.location
        // Cleared to an empty string when there is no location, so a recycled card does not keep
        // an old place name.
        if (location != null) {
            holder.calendarLocation.text = location.title
        } else {
            holder.calendarLocation.text = ""
        }

        // Compares exact classes rather than using is, so a subclass of Appointment or Booking
        // falls through to the plain title branch.
        if (event.javaClass == Appointment::class.java) {
            val apt = event as Appointment

            val acceptedPart = apt.acceptedRequest

            var title: String

            // For the title, an accepted request takes priority over a pending one; with neither,
            // the card shows the localized own-slot label.
            if (acceptedPart != null) {
                title = "${translator.getString("appointment.labels.appointment_with")} ${acceptedPart.otherUser.fullName}"
            } else {
                val proposedPart = apt.pendingRequest
                if (proposedPart != null) {
                    title = "${translator.getString("appointment.labels.appointment_with")} ${proposedPart.otherUser.fullName}"
                } else {
                    title = translator.getString("appointment.labels.your_slot")
                }
            }
            holder.calendarTitle.text = title

        }
        else if (event.javaClass == Booking::class.java) {

            val booking = event as Booking

            // A booking shows its own title after the same localized "appointment with" label.
            val title = "${translator.getString("appointment.labels.appointment_with")} ${booking.title}"
            holder.calendarTitle.text = title

        } else {
            val title = event.title
            holder.calendarTitle.text = title

        }

        val endTime = event.endTime
        // Entries whose end time has passed are drawn at half opacity; entries with no end time
        // always stay fully opaque.
        if (endTime != null && endTime < Date()) {
            holder.view.alpha = 0.5f
        } else {
            holder.view.alpha = 1.0f
        }
    }

    override fun getHeaderId(position: Int): Long {
        // The section index serves as the header id, so adjacent items in the same section share
        // one sticky header.
        return eventItems!!.sectionIndexOf(position).toLong()
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): DateHeaderViewHolder {
        val itemView = inflater.inflate(R.layout.event_date_item, viewGroup, false)
        return DateHeaderViewHolder(itemView)
    }

    override fun onBindHeaderViewHolder(headerViewHolder: DateHeaderViewHolder, position: Int) {
        val headerId = eventItems!!.sectionIndexOf(position)
        // Maps the position to its section, then the section to the date shown in the header.
        val date = eventItems!!.sectionDate(headerId)

        // For example, a date of 3 March falling on a Monday shows "Monday, 3 Mar".
        val dateFormat = SimpleDateFormat("EEEE, d MMM")
        headerViewHolder.title.text = dateFormat.format(date)

        // Compares formatted day strings rather than Date values, so the time of day does not
        // affect the "today" badge.
        if (dateFormat.format(date) == dateFormat.format(Date())) {
            headerViewHolder.today.visibility = View.VISIBLE
        } else {
            headerViewHolder.today.visibility = View.GONE
        }
    }

    /**
     * Header card; styling is applied once in init, and onBindHeaderViewHolder only sets the title
     * text and today visibility.
     */
    inner class DateHeaderViewHolder(itemView: View) : BaseViewHolder(itemView)  {
        val title: TextView = itemView.findViewById(R.id.title)
        private val cardLayout: LinearLayout
        val today: TextView

        init {
            cardLayout = itemView.findViewById(R.id.card_layout)
            today = itemView.findViewById(R.id.today)

            applyStyles()
        }



        override fun applyStyles() {
            styler.applyCardSecondaryStyle(cardLayout, Arrays.asList(title, today), arrayListOf())
            // The secondary theme colour, passed through ImageUtils.adjustColor with a factor of
            // 0.9, replaces the card background set by the styler.
            cardLayout.setBackgroundColor(ImageUtils.adjustColor(styler.getSecondaryColor(), 0.9f))
        }

    }

    /**
     * Card holder whose listeners are attached once in init and read the current event at tap
     * time, so they follow the item the holder is bound to.
     */
    inner class EventViewHolder(val view: View) : BaseViewHolder(view) {

        private val container: View

        val eventFullLayout: View

        val calendarLayout: View

        val time: TextView

        private val title: TextView

        private val categories: TextView

        val rsvpBadge: TextView

        private val location: ImageView

        private val locationContainer: View

        private val locationTitle: TextView

        val calendarStartTime: TextView
        
        val calendarEndTime: TextView

        val calendarTitle: TextView

        val calendarLocation: TextView
        
        private val calendarSeparator: View

        /**
         * Set by onBindViewHolder; the listeners dereference it with !!, so a tap before the first
         * bind would throw.
         */
        var event: Session? = null

        init {
            container = view.findViewById(R.id.container)
            eventFullLayout = view.findViewById(R.id.event_full_layout)
            calendarLayout = view.findViewById(R.id.calendar_layout)
            time = view.findViewById(R.id.time)
            title = view.findViewById(R.id.title)
            categories = view.findViewById(R.id.categories)
            rsvpBadge = view.findViewById(R.id.rsvp_badge)

            location = view.findViewById(R.id.location)
            locationContainer = view.findViewById(R.id.location_container)
            locationTitle = view.findViewById(R.id.location_title)
            val cover: CoverImageView = view.findViewById(R.id.cover)

            calendarStartTime = view.findViewById(R.id.calendar_start_time)
            calendarEndTime = view.findViewById(R.id.calendar_end_time)
            calendarTitle = view.findViewById(R.id.calendar_title)
            calendarLocation = view.findViewById(R.id.calendar_location)
            calendarSeparator = view.findViewById(R.id.calendar_separator)

            container.setBackgroundColor(styler.getCardColor())

            // Checked once per holder at creation, so a disabled showTime flag hides the time view
            // on every card this adapter creates.
            if (calendar != null) {

                if (!calendar!!.showTime()) {
                    time.visibility = View.GONE
                }
            }

            // Dispatches on the exact runtime class; an item of any other class does nothing when
            // tapped.
            view.setOnClickListener {
                if (event!!.javaClass == Event2::class.java) {
                    val event = event as Event2

                    // The adapter's featureId, when present, overrides the event's own featureId.
                    val featureId = if (featureId != null) featureId else event.featureId
                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val b = IntentBuilder(intent)
                    b.withLevel(level)
                    b.putString("item_id", event.itemId)
                    b.putString("feature_id", featureId)
                    b.apply()
                    context.startActivity(intent)


                } else if (event!!.javaClass == Session2::class.java) {
                    val session = event as Session2

                    val featureId = if (featureId != null) featureId else session.featureId

                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val b = IntentBuilder(intent)
                    b.withLevel(level)
                    b.putString("item_id", session.itemId)
                    b.putString("feature_id", featureId)
                    b.apply()
                    context.startActivity(intent)

                } else if (event!!.javaClass == Booking::class.java) {

                    val booking = event as Booking

                    val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                    val b = IntentBuilder(intent)
                    b.withLevel(level)
                    // A booking sends the user serialized with toString and the booking id as
                    // slot_request_id, not the whole request.
                    b.putString("user", booking.user.toString())
                    b.putString("slot_request_id", booking.id)
                    b.apply()
                    context.startActivity(intent)

                } else if (event!!.javaClass == Appointment::class.java) {
                    val apt = event as Appointment

                    // Here a pending request is checked before an accepted one, the reverse of the
                    // order used to pick the title in onBindViewHolder.
                    if (apt.pendingRequest != null) {
                        val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                        val b = IntentBuilder(intent)
                        b.withLevel(level)
                        b.putString("user", apt.pendingRequest!!.otherUser.toString())
                        b.putString("slot_request", apt.pendingRequest.toString())
                        b.apply()
                        context.startActivity(intent)
                    } else if (apt.acceptedRequest != null) {
                        val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                        val b = IntentBuilder(intent)
                        b.withLevel(level)
                        b.putString("user", apt.acceptedRequest!!.otherUser.toString())
                        b.putString("slot_request", apt.acceptedRequest.toString())
                        b.apply()
                        context.startActivity(intent)
                    } else {
                        val intent = Intent(context, MySlotModalActivity::class.java)
                        val b = IntentBuilder(intent)
                        b.withLevel(level)
                        // With no request on either side, the slot modal receives the current user
                        // and the serialized appointment itself.
                        val currentUser = UserAuthService(context, level).currentUser.toString()
                        b.putString("user", currentUser)
                        b.putString("slot", event.toString())
                        b.apply()
                        context.startActivity(intent)
                    }
                }
                else if (event!!.javaClass == AgendaItem::class.java) {
                    val feature = event as AgendaItem

                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val b = IntentBuilder(intent)
                    b.withLevel(level)
                    b.putString("feature_id", feature.featureId)
                    b.putString("item_id", feature.itemId)
                    b.apply()
                    context.startActivity(intent)

                }
            }

            locationContainer.setOnClickListener {
                if (event!!.javaClass == Event2::class.java) {
                    val event = event as Event2
                    val location = event.location

                    // The location modal opens only for Event2 items whose location has
                    // coordinates or an address; other taps do nothing.
                    if (location != null && (location.hasCoordinates() || location.hasAddress())) {
                        val intent = Intent(context, LocationModalActivity::class.java)
                        val b = IntentBuilder(intent)
                        b.withLevel(level)
                        b.putString("location", location.toString())
                        b.apply()
                        context.startActivity(intent)
                    }
                }
            }

            categories.setOnClickListener {

                if (event!!.javaClass == Event2::class.java) {
                    // Category taps are not handled
                }
            }

            applyStyles()
        }



        override fun applyStyles() {
            styler.applyCardStyle(view, Arrays.asList(title, time, locationTitle, calendarStartTime, calendarEndTime, calendarTitle, calendarLocation), arrayListOf())
            location.setImageBitmap(locationIcon)
            categories.setTextColor(styler.getAccentColor())

            // Casts the badge background, so the rsvp_badge view in the layout must use a
            // GradientDrawable background or this throws a ClassCastException.
            val drawable = rsvpBadge.background as GradientDrawable
            drawable.setColor(styler.getGreenColor())
            rsvpBadge.setTextColor(styler.getWhiteColor())
            rsvpBadge.text = translator.getString("event_calendar.labels.rsvp_confirmed")
            calendarSeparator.setBackgroundColor(styler.getPrimaryTextColor())
        }
    }
}
