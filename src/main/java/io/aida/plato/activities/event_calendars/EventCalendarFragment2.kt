/*
 * Shows one calendar event's details and lets the user RSVP, rate it and open its notes, questions
 * and attendee list. onCreate builds the event, RSVP and rating services and reads the feature
 * flags. initViews looks the event up in the calendar index and falls back to loadData(true),
 * which fetches it by itemId. Either path stores the result in the event field and calls
 * populateEvent, which binds the fields, restores the user's RSVP and rating, and ends with
 * applyConfigVisibility so the flags decide last. refresh only applies theme colours and labels,
 * while setupViews wires the click handlers; RSVPs are saved locally or sent to the server
 * depending on seat limits, then the event is reloaded.
 */
package io.aida.plato.activities.event_calendars

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R

import de.hdodenhof.circleimageview.CircleImageView

import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.sponsors.UserThumbnailAdapter
import io.aida.plato.base.LoadingFragment
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.observablescroll.ObservableScrollView
import io.aida.plato.feature.EventRatings
import io.aida.plato.feature.EventRsvps
import io.aida.plato.feature.Events
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.models.CalendarIndex
import io.aida.plato.models.Event2
import io.aida.plato.models.EventAttendance
import io.aida.plato.models.Feedback
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import com.easyandroidanimations.library.FadeInAnimation
import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date

import me.zhanghai.android.materialratingbar.MaterialRatingBar

/**
 * Relies on the base fragment for itemId, featureId, level, themer, localiser and the overlays.
 * Nearly every method dereferences view!! and event!!, so they must only run once the layout
 * exists and an event has been loaded.
 */
class EventCalendarFragment2 : LoadingFragment() {
    /**
     * The three services are created in onCreate for the same feature and level; they are
     * lateinit, so any use before onCreate throws.
     */
    private lateinit var eventsService: Events
    private lateinit var eventRsvpService: EventRsvps
    private lateinit var eventRatingService: EventRatings
    /**
     * Null until the index lookup or a fetch succeeds, and replaced on every reload, so handlers
     * always read the latest copy through event!!.
     */
    private var event: Event2? = null
    /**
     * Wraps the feature's config; when the feature is not found, the config passed in is null.
     */
    private lateinit var eventCalendarConfig: EventFeatureFlags
    /**
     * Only the read-more handler changes this flag.
     */
    private var expanded = false
    /**
     * Rebuilt on every populateEvent with the current speakers.
     */
    private lateinit var adapter: UserThumbnailAdapter

    override fun getLayoutId(): Int = R.layout.event

    /**
     * Passes each result on to every child fragment, so fragments nested in this one also see
     * results delivered to this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in childFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val activity = activity!!
        // featureId!! throws if the hosting screen supplied no feature id.
        eventsService =  Events(activity, featureId!!, level)
        eventRsvpService =  EventRsvps(activity, featureId!!, level)
        eventRatingService =  EventRatings(activity, featureId!!, level)
        // The level builds the handler that gives the current app, from which this fragment's
        // feature and its config are read.
        val appService =  level.createHandler(activity)
        val app = appService.currentApp()
        // getFeature may return null, which is why the next line uses a safe call.
        val feature = app.getFeature(featureId!!)
        eventCalendarConfig = EventFeatureFlags(feature?.getConfig())
    }

    override fun initViews() {
        // Reads the calendar index through a GuardedDispatcher bound to this fragment; the
        // fromCache flag is ignored, so cached and fresh data are handled the same way.
        eventsService.load(object : GuardedDispatcher<CalendarIndex>(this) {
            override fun onDispatch(fromCache: Boolean, data: CalendarIndex) {
                val item = data.findEvent(itemId)
                // The event is not in the index, so it is fetched directly with the loading
                // overlay shown.
                if (item == null) {
                    loadData(true)
                } else {
                    event = item
                    this@EventCalendarFragment2.populateEvent()
                }
                // Runs on both branches, including after loadData(true) has only started its
                // asynchronous fetch.
                this@EventCalendarFragment2.hideProgressWheel()
            }
        })
    }

    /**
     * Seat-limited events (maxRsvps other than -1) are refetched quietly once the progress wheel
     * is hidden, so the seat count and attendees come from the server rather than the index.
     * Unlimited events keep the indexed copy.
     */
    override fun onProgressHidden() {
        if (event != null && event!!.maxRsvps != -1) {
            loadData(false)
        }
    }

    /**
     * Only styles and labels the views and binds no event data, so it does not depend on the event
     * having loaded.
     */
    override fun refresh() {
        super.refresh()
        // basics
        themer.applyGradientBackground(view!!.findViewById<ObservableScrollView>(R.id.container))
        themer.applyCardStyle(view!!.findViewById<View>(R.id.event_header) as RelativeLayout, listOf(view!!.findViewById<TextView>(R.id.title), view!!.findViewById<TextView>(R.id.time), view!!.findViewById<TextView>(R.id.location_title), view!!.findViewById<TextView>(R.id.description)), ArrayList())
        themer.applyCardStyle(view!!.findViewById<View>(R.id.rating_container) as RelativeLayout, listOf(view!!.findViewById<TextView>(R.id.rating_label)), listOf())

        // apply header icon colors
        view!!.findViewById<TextView>(R.id.categories).setTextColor(themer.accentColor)

        // apply colors to views that use custom views
        themer.applyAccentButtonStyle(listOf(view!!.findViewById<Button>(R.id.rsvp)))
        // The badge background has to be a GradientDrawable in the layout, or this cast throws.
        val rsvpDrawable = view!!.findViewById<TextView>(R.id.rsvp_badge).background as GradientDrawable
        rsvpDrawable.setColor(themer.greenColor)
        view!!.findViewById<TextView>(R.id.rsvp_badge).setTextColor(themer.whiteColor)
        // A half-transparent primary text colour, shared by the three avatar borders.
        val circleColor = ImageUtils.withAlpha(themer.primaryTextColor, 0.5f)
        view!!.findViewById<CircleImageView>(R.id.rsvp1).setBorderColor(circleColor)
        view!!.findViewById<CircleImageView>(R.id.rsvp2).setBorderColor(circleColor)
        view!!.findViewById<CircleImageView>(R.id.rsvp3).setBorderColor(circleColor)

        // notes
        themer.applyCardStyle(view!!.findViewById<View>(R.id.notes_card) as RelativeLayout, listOf(view!!.findViewById<TextView>(R.id.notes)), ArrayList())
        view!!.findViewById<ImageView>(R.id.notes_icon).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.documents, themer.primaryTextColor))
        view!!.findViewById<TextView>(R.id.notes).text = localiser.getString("event_calendar.labels.notes")

        // speakers
        val speakerTextViews = Arrays.asList(view!!.findViewById<TextView>(R.id.speakers))
        themer.applyCardStyle(view!!.findViewById<RelativeLayout>(R.id.speakers_card), speakerTextViews, ArrayList())
        view!!.findViewById<TextView>(R.id.speakers).setText(localiser.getString("event_calendar.labels.speakers"))

        // qanda
        val qandaTextViews = Arrays.asList(view!!.findViewById<TextView>(R.id.qanda))
        themer.applyCardStyle(view!!.findViewById<RelativeLayout>(R.id.qanda_card), qandaTextViews, ArrayList())
        view!!.findViewById<ImageView>(R.id.qanda_icon).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.faqs, themer.primaryTextColor))
        view!!.findViewById<TextView>(R.id.qanda).text = localiser.getString("event_calendar.labels.q_and_a")


        // rsvps
        val rsvpTextViews = Arrays.asList(view!!.findViewById<TextView>(R.id.rsvps_title), view!!.findViewById<TextView>(R.id.rsvp4))
        themer.applyCardStyle(view!!.findViewById<LinearLayout>(R.id.rsvps_card), rsvpTextViews, ArrayList())

        // bottom bar
        themer.applyCardBackground(view!!.findViewById<LinearLayout>(R.id.bottom_bar))

        // The EditText is cast up to TextView so it fits the list type that applyTextStyle takes.
        themer.applyTextStyle(Arrays.asList(view!!.findViewById<EditText>(R.id.feedback_edit) as TextView))

        // load and apply custom drawables
        // set the location image
        view!!.findViewById<AspectImageView>(R.id.location).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.location_black_filled, themer.primaryTextColor))

        // update rating bar
        if (view!!.findViewById<MaterialRatingBar>(R.id.rating).progressDrawable is LayerDrawable) {
            val layerDrawable = view!!.findViewById<MaterialRatingBar>(R.id.rating).progressDrawable as LayerDrawable
            val drawable = layerDrawable.getDrawable(2)
            drawable.setColorFilter(themer.secondaryColor, PorterDuff.Mode.SRC_ATOP)
        }

        // rating ok
        themer.applyCardBackground(view!!.findViewById<Button>(R.id.rating_ok) as View)
        themer.applyCardBackground(view!!.findViewById<Button>(R.id.rating_cancel) as View)
        view!!.findViewById<Button>(R.id.rating_ok).setTextColor(themer.accentColor)
        view!!.findViewById<Button>(R.id.rating_cancel).setTextColor(themer.primaryTextColor)
        (view!!.findViewById<TextView>(R.id.rsvp4).background as GradientDrawable).setColor(themer.accentColor)

        view!!.findViewById<TextView>(R.id.rsvp4).setTextColor(themer.tertiaryTextColor)

        // Set texts
        view!!.findViewById<EditText>(R.id.feedback_edit).setHint(localiser.getString("event_calendar.labels.feedback_hint"))

        // Hides the time row when the config turns time off; populateEvent still fills in its
        // text.
        if (!eventCalendarConfig.showTime()) {
            view!!.findViewById<TextView>(R.id.time).visibility = View.GONE
        }

        // A single tinted bitmap is built and reused for the more icon.
        val moreIcon = ImageUtils.tintedBitmap(activity, R.drawable.faqs_more, themer.primaryTextColor)
        view!!.findViewById<ImageView>(R.id.notes_more).setImageBitmap(moreIcon)
        view!!.findViewById<ImageView>(R.id.notes_more).setImageBitmap(moreIcon)
        (view!!.findViewById<View>(R.id.rating_label) as TextView).setText(localiser.getString("session.labels.rating"))
        (view!!.findViewById<View>(R.id.rating_ok) as Button).setText(localiser.getString("global.labels.ok"))
        (view!!.findViewById<View>(R.id.rating_cancel) as Button).setText(localiser.getString("global.labels.cancel"))
    }

    override fun setupViews() {
        // The RSVP button toggles. When the stored attendance says attending, it asks whether to
        // cancel; otherwise it marks the user as attending. The body runs only when both
        // AccessGuard calls invoke their Refreshable.
        view!!.findViewById<Button>(R.id.rsvp).setOnClickListener {
            AccessGuard.runIfAllowed(activity, level, Refreshable {
                AccessGuard.runIfAllowedOnly(activity, level, Refreshable {
                    // Reads the locally stored attendance for this event; the nullable cast covers
                    // the case where nothing is stored.
                    val attendance = eventRsvpService.findById(event!!.identity) as EventAttendance?
                    if (attendance != null && attendance.isAttending()) {
                        // User has confirmed RSVP, so offer to cancel it
                        val alertDialogBuilder = AlertDialog.Builder(activity!!)
                        alertDialogBuilder.setMessage(localiser.getString("event_calendar.message.rsvp_cancel_confirm"))
                        // Rereads attendance when the user confirms, so nothing is sent if the
                        // record changed while the dialog was open.
                        alertDialogBuilder.setPositiveButton(localiser.getString("event_calendar.labels.rsvp_cancel_ok")) { _, _ ->
                            val attendance2 = eventRsvpService.findById(event!!.identity) as EventAttendance?
                            if (attendance2 != null && attendance2.isAttending()) {
                                // Same payload shape as the attending path but with status no, and
                                // the event is sent in its string form.
                                val jsonObject = JsonObjectBuilder()
                                jsonObject.putString("status", "no")
                                jsonObject.putString("event_id", event!!.identity)
                                jsonObject.putString("event", event!!.toString())
                                val json = jsonObject.getJson()
                                // The RSVP is kept local only when no seat cap applies: event -1
                                // with no category, or event -1 with category -1. An event at -1
                                // whose category has maxRsvps 20 still goes to the server.
                                if (event!!.maxRsvps == -1 && (event!!.category == null || event!!.category?.maxRsvps == -1)) {
                                    // No seat limit, so the RSVP is only stored locally
                                    eventRsvpService.saveLocal(EventAttendance(json))
                                    ToastUtil.showLongToast(activity, localiser.getString("event_calendar.message.rsvp_cancel"))
                                    // Announce
                                    EventBus.getDefault().post(PostEvent(event!!.toString(), Event2.entityType()))
                                    this@EventCalendarFragment2.resetRsvpState()
                                } else {
                                    // Dim the badge while the request is pending
                                    view!!.findViewById<TextView>(R.id.rsvp_badge).alpha = 0.7f
                                    // The badge stays dimmed until the success callback in
                                    // rsvpCancelRequest restores it.
                                    rsvpCancelRequest(json)
                                }
                            }
                        }
                        alertDialogBuilder.setNegativeButton(localiser.getString("event_calendar.labels.rsvp_cancel_cancel")) { dialog, _ ->
                            dialog.dismiss()
                        }
                        alertDialogBuilder.create().show()

                    } else {
                        // User has not confirmed RSVP, so mark as attending
                        val jsonObject = JsonObjectBuilder()
                        jsonObject.putString("status", "yes")
                        jsonObject.putString("event_id", event!!.identity)
                        jsonObject.putString("event", event!!.toString())
                        val json = jsonObject.getJson()

                        // Same seat-limit test as the cancel path. The local branch stores status
                        // yes and updates the view at once, without a network call.
                        if (event!!.maxRsvps == -1 && (event!!.category == null || event!!.category?.maxRsvps == -1)) {
                            // No seat limit, so the RSVP is only stored locally
                            eventRsvpService.saveLocal(EventAttendance(json))
                            ToastUtil.showLongToast(activity, localiser.getString("event_calendar.message.rsvp_attending"))
                            // Update display
                            this@EventCalendarFragment2.showRsvpConfirmed()
                            // Announce
                            EventBus.getDefault().post(PostEvent(event!!.toString(), Event2.entityType()))
                        } else {
                            // Dim and disable the button while the request is pending
                            view!!.findViewById<Button>(R.id.rsvp).alpha = 0.5f
                            // Disabled so further taps cannot send a second request before one of
                            // the callbacks re-enables the button.
                            view!!.findViewById<Button>(R.id.rsvp).isEnabled = false
                            eventRsvpService.saveRemote(EventAttendance(json), object : ResultCallback2<String> {
                                // Failure path: restore the button, show a message chosen by
                                // status code, then reload so the display matches the server.
                                override fun onStatus(statusCode: Int) {
                                    if(isAttached()) {
                                        view!!.findViewById<Button>(R.id.rsvp).alpha = 1f
                                        view!!.findViewById<Button>(R.id.rsvp).isEnabled = true
                                        // Status 409 gets the category-limit message; any other
                                        // status gets the generic failure message.
                                        if (statusCode == 409) {
                                            ToastUtil.showToast(activity, localiser.getString("event_calendar.message.rsvp_failed_max_categories"))
                                            // Update all the rsvps
                                            this@EventCalendarFragment2.loadData(false)
                                        } else {
                                            ToastUtil.showToast(activity, localiser.getString("event_calendar.message.rsvp_failed"))
                                            // Update all the rsvps
                                            this@EventCalendarFragment2.loadData(false)
                                        }
                                    }
                                }

                                // Success: restore the button, show the confirmed state, announce
                                // the change to EventBus subscribers, then reload so seat and
                                // attendee counts update.
                                override fun onResult(statusCode: Int, data: String) {
                                    if (isAttached()) {
                                        // Update display
                                        view!!.findViewById<Button>(R.id.rsvp).alpha = 1f
                                        view!!.findViewById<Button>(R.id.rsvp).isEnabled = true
                                        ToastUtil.showLongToast(activity, localiser.getString("event_calendar.message.rsvp_attending"))
                                        this@EventCalendarFragment2.showRsvpConfirmed()
                                        // Announce
                                        EventBus.getDefault().post(PostEvent(event!!.toString(), Event2.entityType()))

                                        // Update all the rsvps
                                        this@EventCalendarFragment2.loadData(false)
                                    }
                                }
                            })
                        }
                    }
                })
            })
        }

        view!!.findViewById<RelativeLayout>(R.id.qanda_card).setOnClickListener {
            // Each of the three cards opens a modal activity with the level, a title, the event as
            // a string and the feature id. event!! throws if a card is tapped before the event has
            // loaded.
            val intent = Intent(activity, EventQuestionsModalActivity::class.java)

            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("title", localiser.getString("event_calendar.labels.q_and_a"))
            builder.putString("event", event!!.toString())
            builder.putString("feature_id", featureId)
            builder.apply()
            startActivity(intent)
        }

        // Bind rsvps click action
        view!!.findViewById<LinearLayout>(R.id.rsvps_card).setOnClickListener {
            // The title here is the fixed text Rsvps, not a localiser key.
            val intent = Intent(activity, EventRsvpsModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("title", "Rsvps")
            builder.putString("event", event!!.toString())
            builder.putString("feature_id", featureId)
            builder.apply()
            startActivity(intent)
        }

        view!!.findViewById<RelativeLayout>(R.id.notes_card).setOnClickListener {
            val intent = Intent(activity, EventNotesModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("title", localiser.getString("event_calendar.labels.notes"))
            builder.putString("event", event!!.toString())
            builder.putString("feature_id", featureId)
            builder.apply()
            startActivity(intent)
        }

        // Bind who's attending click action
        view!!.findViewById<TextView>(R.id.rsvp_badge).setOnClickListener {
            // Passes an empty Refreshable, so a tap only does whatever the guard call itself does.
            AccessGuard.runIfAllowedOnly(activity, level, Refreshable { })
        }

        // The AccessGuard call runs on every change, but its lambda acts only on user changes; a
        // programmatic change, such as restoring a stored rating in populateEvent, arrives with
        // fromUser false. Each user change saves the rating locally at once, and the submit row
        // fades in only if it is hidden.
        view!!.findViewById<MaterialRatingBar>(R.id.rating).setOnRatingBarChangeListener { _, _, fromUser ->
            AccessGuard.runIfAllowed(activity, level, Refreshable {
                if (fromUser) {
                    this@EventCalendarFragment2.sendRating()
                    if(view!!.findViewById<LinearLayout>(R.id.rating_submit_container).visibility == View.GONE) {
                        val slide = FadeInAnimation(view!!.findViewById<LinearLayout>(R.id.rating_submit_container))
                        slide.setDuration(300L)
                        slide.animate()
                    }
                }
            })
        }

        // click listener on rating ok button
        view!!.findViewById<Button>(R.id.rating_ok).setOnClickListener {
            this@EventCalendarFragment2.sendRating()
            view!!.findViewById<LinearLayout>(R.id.rating_submit_container).visibility = View.GONE

            // Hide virtual keyboard
            ImageUtils.hideKeyboard(activity)
            Snackbar.make(view!!, localiser.getString("event_calendar.message.rating_saved"), Snackbar.LENGTH_LONG).show()
        }
        // Cancel only hides the row; the rating saved on the last star change stays stored.
        view!!.findViewById<Button>(R.id.rating_cancel).setOnClickListener {
            view!!.findViewById<LinearLayout>(R.id.rating_submit_container).visibility = View.GONE

            // Hide virtual keyboard
            ImageUtils.hideKeyboard(activity)
        }

        // Expand the description
        view!!.findViewById<TextView>(R.id.read_more).setOnClickListener{
            // Lifting the line limit and hiding the link makes expanding one-way. requestLayout
            // and invalidate make the TextView remeasure and redraw at its full height.
            view!!.findViewById<TextView>(R.id.description).maxLines = Integer.MAX_VALUE
            expanded = !expanded
            view!!.findViewById<TextView>(R.id.description).requestLayout()
            view!!.findViewById<TextView>(R.id.description).invalidate()
            view!!.findViewById<TextView>(R.id.read_more).visibility = View.GONE

        }
    }

    /**
     * Sends a cancellation to the server; only the seat-limited branch of the cancel dialog calls
     * it.
     */
    private fun rsvpCancelRequest(json: org.json.JSONObject) {
        eventRsvpService.saveRemote(EventAttendance(json), object : ResultCallback2<String> {
            // Failure: shows a toast, then reloads while still attached so the badge and button
            // follow the server's record.
            override fun onStatus(statusCode: Int) {
                ToastUtil.showToast(activity, localiser.getString("event_calendar.message.rsvp_cancel_failed"))
                // Refresh
                if (isAttached()) {
                    this@EventCalendarFragment2.loadData(false)
                }
            }

            // Success: undim the badge, switch the button back to RSVP, announce the change and
            // reload the event.
            override fun onResult(statusCode: Int, data: String) {
                if (isAttached()) {
                    // Update display
                    view!!.findViewById<TextView>(R.id.rsvp_badge).alpha = 1f
                    ToastUtil.showLongToast(activity, localiser.getString("event_calendar.message.rsvp_cancel"))
                    this@EventCalendarFragment2.resetRsvpState()
                    // Announce
                    EventBus.getDefault().post(PostEvent(event!!.toString(), Event2.entityType()))
                    // Update all the rsvps
                    this@EventCalendarFragment2.loadData(false)
                }
            }
        })
    }


    override fun loadData() {

    }

    /**
     * With showLoading true, the content is hidden behind the loading overlay and an error shows
     * the retry overlay. With false, the fetch refreshes in the background and an error changes
     * nothing on screen.
     */
    override fun loadData(showLoading: Boolean) {
        if (showLoading) {
            view!!.findViewById<ObservableScrollView>(R.id.container).visibility= View.GONE
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
        }
        // itemId!! throws when no item id was supplied.
        eventsService.fetch(itemId!!, object : ResultCallback<String> {
            override fun onError(errors: List<String>) {
                if (isAttached() && showLoading) {
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }
            }

            override fun onResult(data: String) {
                if(isAttached()) {
                    // The response is parsed into a fresh Event2 that replaces the field before
                    // every view is bound again.
                    event = Event2(JsonHelper.parseJsonObject(data))
                    populateEvent()
                    loadingOverlay.visibility = View.GONE
                    // Runs on every success, including quiet reloads where the container was
                    // already visible.
                    view!!.findViewById<ObservableScrollView>(R.id.container).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Stores the current stars and feedback locally under this event's identity, where
     * populateEvent reads them back through findById. The float is written as text, so 3.5f
     * becomes "3.5", and parseFloat turns it back into a number.
     */
    private fun sendRating() {
        val rating = (view!!.findViewById<RatingBar>(R.id.rating)).rating
        val feedbackText = view!!.findViewById<EditText>(R.id.feedback_edit).text.toString()

        val jsonObject = JsonObjectBuilder()
        jsonObject.putString("event_id", event!!.identity)
        jsonObject.putString("rating", rating.toString())
        jsonObject.putString("feedback", feedbackText)
        val json = jsonObject.getJson()
        val feedback = Feedback(json)
        eventRatingService.saveLocal(feedback)
    }

    /**
     * Shows the confirmed badge and turns the button into a cancel action that is visible only
     * while the end time is in the future. It also reveals the rating views, so rating opens up
     * once an RSVP exists.
     */
    private fun showRsvpConfirmed() {
        view!!.findViewById<TextView>(R.id.rsvp_badge).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.rsvp_badge).text = localiser.getString("event_calendar.labels.rsvp_confirmed")

        if (event!!.endTime.after(Date())) {
            view!!.findViewById<Button>(R.id.rsvp).visibility = View.VISIBLE
        } else {
            view!!.findViewById<Button>(R.id.rsvp).visibility = View.GONE
        }
        view!!.findViewById<Button>(R.id.rsvp).text = localiser.getString("event_calendar.labels.rsvp_cancel")
        showRatingViews()
    }

    /**
     * Reverses showRsvpConfirmed by hiding the badge, actions and rating. showSeats then shows the
     * badge again with a seat count, but only for seat-limited events.
     */
    private fun resetRsvpState() {
        view!!.findViewById<TextView>(R.id.rsvp_badge).visibility = View.GONE
        if (event!!.endTime.after(Date())) {
            view!!.findViewById<Button>(R.id.rsvp).visibility = View.VISIBLE
        } else {
            view!!.findViewById<Button>(R.id.rsvp).visibility = View.GONE
        }
        view!!.findViewById<RelativeLayout>(R.id.event_actions).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.rating_container).visibility = View.GONE
        showSeats(event!!)
        view!!.findViewById<Button>(R.id.rsvp).text = localiser.getString("event_calendar.labels.rsvp")
    }

    /**
     * Binds every field of the loaded event. It runs after the index lookup and after each fetch,
     * so it sets both the shown and the hidden state wherever the data can change.
     */
    private fun populateEvent() {
        val event = event!!
        // Do not allow attending of past events
        if (event.endTime.before(Date())) {
            view!!.findViewById<Button>(R.id.rsvp).visibility = View.GONE
        }

        // Bind title to views
        view!!.findViewById<TextView>(R.id.title).text = event.title

        // Bind cover image url to image views
        if (event.cover.isEmpty()) {
            // If the event has no cover picture, show a placeholder
            Picasso.get().load(R.drawable.event_placeholder).into(view!!.findViewById<CoverImageView>(R.id.cover) as ImageView)
        } else {
            // A non-empty cover is handed to the cover view; an empty one falls back to the
            // placeholder drawable through Picasso.
            view!!.findViewById<CoverImageView>(R.id.cover).setCover(event.cover)
        }

        // Bind time to time view
        val dateFormat = SimpleDateFormat("MMM d, h:mm a")
        // Show only the end time when the event starts and ends on the same day
        if (event.startDay == event.endDay) {
            // On a single day, the start shows month, day and time and the end shows only the
            // time, such as 10:30 AM. Across days, both ends get the full format.
            val shortDateFormat = SimpleDateFormat("h:mm a")
            view!!.findViewById<TextView>(R.id.time)
                    .text = String.format("%s - %s", dateFormat.format(event.startTime), shortDateFormat.format(event.endTime))
        } else {
            view!!.findViewById<TextView>(R.id.time)
                    .text = String.format("%s - %s", dateFormat.format(event.startTime), dateFormat.format(event.endTime))
        }
        // Only show the location if the event has one
        if (event.location != null) {
            // location!! is safe only because of the null check just above.
            view!!.findViewById<TextView>(R.id.location_title).text = event.location!!.title
            view!!.findViewById<RelativeLayout>(R.id.location_container).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.location_container).visibility = View.GONE
        }

        // Bind categories onto view
        if (event.category != null) {
            view!!.findViewById<TextView>(R.id.categories).text = event.category!!.title
            view!!.findViewById<TextView>(R.id.categories).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.categories).visibility = View.GONE
        }

        // Bind descriptions onto views
        val description = event.description
        view!!.findViewById<TextView>(R.id.description).text = description

        // View speakers
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // A new adapter is built each time and set through the base fragment's wrapAdapter.
        adapter = UserThumbnailAdapter(activity!!, event.speakers, level)
        view!!.findViewById<RecyclerView>(R.id.speakers_list).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.speakers_list).adapter = wrapAdapter(adapter)
        view!!.findViewById<TextView>(R.id.rsvps_title).text = localiser.getString("event_calendar.labels.attending")

        // The first Refreshable shows the user's RSVP state from the stored attendance; the
        // second, the else case, shows only the seat count.
        AccessGuard.runIfAllowedOrElse(activity, level, Refreshable {
            // get the user's rsvp from its service
            val attendance = eventRsvpService.findById(this@EventCalendarFragment2.event!!.identity) as EventAttendance?
            // Indicate on the view that the user has RSVPed
            if (attendance != null && attendance.isAttending()) {
                this@EventCalendarFragment2.showRsvpConfirmed()
            } else {
                this@EventCalendarFragment2.showSeats(this@EventCalendarFragment2.event!!)
                this@EventCalendarFragment2.resetRsvpState()
            }
        }, Refreshable {
            this@EventCalendarFragment2.showSeats(this@EventCalendarFragment2.event!!)
        })


        // Restores a stored rating and its feedback; parseFloat throws if the stored rating text
        // is not a number.
        AccessGuard.runIfAllowedOnly(activity, level, Refreshable {
            val rating = eventRatingService.findById(this@EventCalendarFragment2.event!!.identity) as Feedback?
            if (rating != null) {
                (view!!.findViewById<View>(R.id.rating) as RatingBar).rating = java.lang.Float.parseFloat(rating.rating)
                (view!!.findViewById<View>(R.id.feedback_edit) as EditText).setText(rating.feedback)
            }
        })

        // Runs last so the config flags override any visibility set above. For example, with RSVP
        // off, showRatingViews shows the rating, but if ratings are also off, the next check hides
        // it again.
        applyConfigVisibility()

    }

    /**
     * Only for seat-limited events: maxRsvps 50 with totalRsvps 12 makes the badge read 38
     * followed by the seats label. For unlimited events (-1), the badge is left as it was.
     */
    private fun showSeats(event: Event2) {
        if (event.maxRsvps != -1) {
            val totalRsvps = event.totalRsvps

            view!!.findViewById<TextView>(R.id.rsvp_badge).text = (event.maxRsvps - totalRsvps).toString() + " " + localiser.getString("event_calendar.labels.seats")
            view!!.findViewById<TextView>(R.id.rsvp_badge).visibility = View.VISIBLE
        }
    }

    private fun applyConfigVisibility() {
        // With RSVP turned off there is no confirmed RSVP to unlock rating, so the rating views
        // are shown straight away.
        if (!eventCalendarConfig.isRsvpAllowed()) {
            view!!.findViewById<LinearLayout>(R.id.rsvps_card).visibility = View.GONE
            view!!.findViewById<Button>(R.id.rsvp).visibility = View.GONE
            this.showRatingViews()
        }

        if (!eventCalendarConfig.areRatingsAllowed()) {
            view!!.findViewById<RelativeLayout>(R.id.rating_container).visibility = View.GONE
        }

        if (!eventCalendarConfig.areQuestionsAllowed()) {
            view!!.findViewById<RelativeLayout>(R.id.qanda_card).visibility = View.GONE
        }
        if (!eventCalendarConfig.areNotesAllowed()) {
            view!!.findViewById<RelativeLayout>(R.id.notes_card).visibility = View.GONE
        }
        // The speakers card hides when the event has no speakers or when the config turns speakers
        // off.
        if (event!!.speakers.isEmpty() or !eventCalendarConfig.showSpeakers()) {
            view!!.findViewById<RelativeLayout>(R.id.speakers_card).visibility = View.GONE
        }

        // The attendees card needs both the config flag and a totalRsvps above zero.
        if (!eventCalendarConfig.showRsvps() || event!!.totalRsvps == 0) {
            view!!.findViewById<LinearLayout>(R.id.rsvps_card).visibility = View.GONE
        } else {
            val rsvpAttendees = event!!.rsvps
            // All four slots are reset first, so a reload with fewer attendees does not leave
            // earlier slots showing.
            view!!.findViewById<CircleImageView>(R.id.rsvp1).visibility = View.INVISIBLE
            view!!.findViewById<CircleImageView>(R.id.rsvp2).visibility = View.INVISIBLE
            view!!.findViewById<CircleImageView>(R.id.rsvp3).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.rsvp4).visibility = View.INVISIBLE
            // Up to three avatars come from the rsvps list. A slot without an image URL is still
            // made visible but gets no new image loaded.
            if (rsvpAttendees.size >= 1) {
                view!!.findViewById<CircleImageView>(R.id.rsvp1).visibility = View.VISIBLE
                val rsvp1Url = rsvpAttendees.get(0).imageUrl
                if (StringUtils.isPresent(rsvp1Url)) {
                    Picasso.get().load(rsvp1Url).into(view!!.findViewById<CircleImageView>(R.id.rsvp1))
                }
            }
            if (rsvpAttendees.size >= 2) {
                view!!.findViewById<CircleImageView>(R.id.rsvp2).visibility = View.VISIBLE
                val rsvp2Url = rsvpAttendees.get(1).imageUrl
                if (StringUtils.isPresent(rsvp2Url)) {
                    Picasso.get().load(rsvp2Url).into(view!!.findViewById<CircleImageView>(R.id.rsvp2))
                }
            }
            if (rsvpAttendees.size >= 3) {
                view!!.findViewById<CircleImageView>(R.id.rsvp3).visibility = View.VISIBLE
                val rsvp3Url = rsvpAttendees.get(2).imageUrl
                if (StringUtils.isPresent(rsvp3Url)) {
                    Picasso.get().load(rsvp3Url).into(view!!.findViewById<CircleImageView>(R.id.rsvp3))
                }
            }
            // The overflow count uses totalRsvps rather than the list size: 10 RSVPs show three
            // avatars and +7.
            if (event!!.totalRsvps >= 4) {
                view!!.findViewById<TextView>(R.id.rsvp4).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.rsvp4).text = "+" + (event!!.totalRsvps - 3).toString()
            }
        }
    }

    /**
     * Shows the rating area, event actions and rating bar; the submit row stays hidden until a
     * user rating fades it in.
     */
    private fun showRatingViews() {
        // Rating in view mode
        view!!.findViewById<RelativeLayout>(R.id.rating_container).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.event_actions).visibility = View.VISIBLE
        view!!.findViewById<MaterialRatingBar>(R.id.rating).visibility = View.VISIBLE
    }
}
