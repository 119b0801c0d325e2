/*
 * Shows the detail screen for one agenda session and lets the user RSVP to it, rate it, and open
 * its notes, questions, location and presentation. onCreate builds the feature services and tinted
 * icons only when the feature exists, and every later entry point depends on them. initViews then
 * looks the session up in the loaded session list and falls back to fetching it by itemId through
 * loadData(Boolean); both paths end in populateSession. refresh only themes and labels the static
 * views, while populateSession fills in the session data and applyAgendaVisibility hides cards
 * that the agenda config or the data rule out. The click handlers read the session field, so they
 * assume a session has already been populated.
 */
package io.aida.plato.activities.agenda

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import f.d.a.HideAnimator
import f.d.a.ShowAnimator
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.connects.UserListAdapter
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingFragment
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.reminders.ReminderScheduler
import io.aida.plato.components.observablescroll.ObservableScrollView
import io.aida.plato.components.observablescroll.ScrollDirection
import io.aida.plato.components.observablescroll.ScrollListener
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.RatingFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.RsvpFeature
import io.aida.plato.feature.Sessions
import io.aida.plato.models.App
import io.aida.plato.models.RatingFeedback
import io.aida.plato.models.Session2
import io.aida.plato.models.SessionList
import io.aida.plato.models.SessionStatus
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.Display
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import io.sentry.Sentry
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

/**
 * Fragment whose layout is R.layout.session; the LoadingFragment base supplies level, featureId,
 * itemId, themer, localiser and the loading and retry overlays used below.
 */
class SessionDetailFragment : LoadingFragment() {
    /**
     * Assigned either from the cached session list in initViews or from the network response in
     * loadData(Boolean); any handler that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var session: Session2
    /**
     * The four services are created together in onCreate and only when the feature is found, so
     * isInitialized on sessionsService stands in for all of them.
     */
    private lateinit var sessionsService: Sessions
    private lateinit var sessionRsvpService: RsvpFeature
    private lateinit var notificationService: ReminderScheduler
    private lateinit var sessionRatingService: RatingFeature
    private lateinit var organisation: App
    private lateinit var agendaConfig: AgendaFeatureConfig
    private lateinit var adapter: UserListAdapter
    /**
     * Both icons are tinted with the card text colour once in onCreate and then reused on every
     * refresh.
     */
    private lateinit var locationIcon:Bitmap
    private lateinit var moreIcon:Bitmap


    override fun getLayoutId() = R.layout.session

    /**
     * Passes every result on to each child fragment, so children can receive results for requests
     * started from this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        for (fragment in childFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, intent)
        }
    }

    companion object {
        /**
         * Tag under which RSVP reminders are scheduled and cancelled; together with the session
         * itemId it lets cancel match the reminder that schedule created.
         */
        private var rsvpNotificationTag = "AIDA_RSVP_NOTIFICATION"

        val rsvpTag: String
            get() = rsvpNotificationTag
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The App model comes from the level's handler and is needed both for feature lookup here
        // and for the fallback store image in populateSession.
        organisation = level.createHandler(activity!!).getApp()
        val feature = organisation.getFeature(featureId)
        // When the feature is missing, the host activity is finished and no lateinit field is set,
        // which is why initViews and refresh return early on an uninitialized sessionsService.
        if (feature != null) {
            agendaConfig = AgendaFeatureConfig(feature.config)
            sessionsService = Sessions(activity!!, featureId, level)
            sessionRsvpService = RsvpFeature(activity!!, featureId, level)
            notificationService = ReminderScheduler(activity)
            sessionRatingService = RatingFeature(activity!!, featureId, level)
            locationIcon = Display.setIconColor(activity, R.drawable.location_black_filled, themer.textOnCardColor)
            moreIcon = Display.setIconColor(activity, R.drawable.faqs_more, themer.textOnCardColor)
        } else {
            activity?.finish()
        }
    }

    override fun initViews() {
        // Guards against the path where onCreate finished the activity without creating the
        // services.
        if (!::sessionsService.isInitialized) return
        // First tries the session list that Sessions loads, which may come from cache
        // (isFromCache); only when the list has no entry for itemId does it fall back to the
        // single-session fetch.
        sessionsService.load(object : GuardedDispatcher<SessionList>(this) {
            override fun onDispatch(isFromCache: Boolean, data: SessionList) {
                val s = data.findByItemId(itemId)
                if (s != null) {
                    this@SessionDetailFragment.session = s
                    populateSession()
                } else {
                    loadData(true)
                }
                // Runs on both branches, so the wheel is hidden even while loadData(true) shows
                // its own loading overlay.
                hideProgressWheel()
            }
        })
    }

    override fun setupViews() {
        // RSVP action, run through AccessGuard.runIfAllowed as a Refreshable whose refresh body
        // does the work.
        requireView().findViewById<Button>(ViewIds.rsvp).setOnClickListener() {
            AccessGuard.runIfAllowed(activity, level, object : Refreshable {
                override fun refresh() {
                    val builder = JsonObjectBuilder()
                    builder.putString("status", "yes")
                    builder.putString("session_id", session.itemId)
                    val json = builder.json
                    // The status is stored first, and only then does the UI change: a snackbar
                    // appears and the button is swapped for the "attending" badge.
                    sessionRsvpService.save(SessionStatus(json))
                    Snackbar.make(view!!, localiser.getString("session.message.rsvp_update"), Snackbar.LENGTH_LONG).show()
                    showRsvpBadge()
                    // schedule notification
                    val bundle = Bundle()
                    bundle.putString("session", session.toString())
                    bundle.putString("feature_id", featureId)
                    bundle.putString("level", level.toJson())
                    // The reminder fires 15 minutes before the start: 1000 * 60 * 15 = 900000 ms
                    // is subtracted, so a session starting at 10:00 gets a reminder at 9:45.
                    val sendDate = Date(session.startTime.time.minus((1000 * 60 * 15)))
                    // Keyed by rsvpTag and session.itemId; the cancel call in the badge handler
                    // uses the same tag, id and receiver class.
                    notificationService.schedule(sendDate, rsvpTag, session.itemId, SendSessionReminder::class.java, bundle)
                    // Posts a PostEvent that carries the session string on the default EventBus,
                    // for any subscribers that track this session.
                    EventBus.getDefault().post(PostEvent(session.toString(), Session2.postType))
                }
            })
        }

        // Tapping the "attending" badge asks for confirmation before withdrawing the RSVP.
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).setOnClickListener() {
            AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
                override fun refresh() {
                    val builder = AlertDialog.Builder(activity!!)
                    builder.setMessage(localiser.getString("session.message.rsvp_cancel"))
                    builder.setTitle(localiser.getString("session.labels.rsvp_cancel_title"))

                    builder.setPositiveButton(localiser.getString("session.labels.rsvp_cancel_ok"), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            val status = sessionRsvpService.getStatus(session.itemId)
                            // The cancel only happens when the stored status is still yes;
                            // otherwise confirming the dialog changes nothing.
                            if (status != null && status.isStatusYes()) {
                                val builder = JsonObjectBuilder()
                                builder.putString("status", "no")
                                builder.putString("session_id", session.itemId)
                                val json = builder.json
                                sessionRsvpService.save(SessionStatus(json))
                                Snackbar.make(view!!, localiser.getString("session.message.rsvp_update"), Snackbar.LENGTH_LONG).show()
                                // cancel the notification
                                notificationService.cancel(rsvpTag, session.itemId, SendSessionReminder::class.java)
                                EventBus.getDefault().post(PostEvent(session.toString(), Session2.postType))
                                showRsvpButton()
                            }
                        }
                    })
                    // The negative button has no action and just dismisses the dialog.
                    builder.setNegativeButton(localiser.getString("session.labels.rsvp_cancel_cancel")) { _, _ -> }
                    builder.create().show()
                }
            })
        }

        // Notes and Q&A both open a modal activity and pass the level, a localised title, the
        // session as its string form and the feature id through IntentBuilder; apply() must run
        // before startActivity so the extras are on the intent.
        requireView().findViewById<RelativeLayout>(ViewIds.notes_card).setOnClickListener() {
            val intent = Intent(activity, SessionNotesModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("title", localiser.getString("session.labels.notes"))
            builder.putString("session", session.toString())
            builder.putString("feature_id", featureId)
            builder.apply()

            startActivity(intent)
        }

        requireView().findViewById<RelativeLayout>(ViewIds.qanda_card).setOnClickListener() {
            val intent = Intent(activity, SessionQuestionsModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("title", localiser.getString("session.labels.q_and_a"))
            builder.putString("session", session.toString())
            builder.putString("feature_id", featureId)
            builder.apply()
            startActivity(intent)
        }

        // Only direction changes are handled: scrolling up hides the bottom bar and scrolling down
        // shows it again.
        requireView().findViewById<ObservableScrollView>(ViewIds.container).addScrollListener(object : ScrollListener {
            override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {

            }

            override fun onDownMotionEvent() {

            }

            override fun onDirectionChanged(direction: ScrollDirection) {
                if (direction == ScrollDirection.UP) {
                    // Checking visibility first keeps a hide animation from restarting on a bar
                    // that is already hidden.
                    if (requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility == View.VISIBLE) {
                        val animator = HideAnimator(requireView().findViewById<LinearLayout>(ViewIds.bottom_bar))
                        animator.setDuration(100)
                        animator.setListener {
                            // The listener sets GONE so the hidden bar stops taking layout space,
                            // and the DOWN branch's visibility test sees it as hidden.
                            requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.GONE
                        }
                        animator.start()
                    }
                } else if (direction == ScrollDirection.DOWN) {
                    if (requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility != View.VISIBLE) {
                        val animator = ShowAnimator(requireView().findViewById<LinearLayout>(ViewIds.bottom_bar))
                        animator.setDuration(100)
                        animator.setListener {
                            requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
                        }
                        animator.start()
                    }

                }
            }
        })
        // Each star change by the user saves the rating at once, without waiting for the OK
        // button.
        requireView().findViewById<RatingBar>(ViewIds.rating)
                .setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
                    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                        // only handle user-initiated ratings
                        if (fromUser) {
                            // The rating bar is passed to RatingResetListener as the fallback for
                            // AccessGuard.runOrFallback.
                            AccessGuard.runOrFallback(activity, level, object : Refreshable {
                                override fun refresh() {
                                    submitRating()
                                    // check if rating submit container is gone and animation needs to start
                                    if (requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container).visibility == View.GONE) {
                                        val animator = ShowAnimator(requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container))
                                        animator.setDuration(300)
                                        animator.start()
                                    }
                                }
                            }, RatingResetListener(ratingBar!!))
                        }
                    }
                })

        requireView().findViewById<Button>(ViewIds.rating_ok).setOnClickListener() {
            // Submits again, this time with whatever feedback text has been typed, then closes the
            // panel and keyboard.
            submitRating()
            hideRatingSubmitContainer()
            Display.hideKeyboard(activity)
            Snackbar.make(view!!, localiser.getString("session.message.feedback_success"), Snackbar.LENGTH_LONG).show()
        }

        requireView().findViewById<Button>(ViewIds.rating_cancel).setOnClickListener() {
            hideRatingSubmitContainer()
            Display.hideKeyboard(activity)
        }

        // The location modal opens only when the session's location has an address or coordinates;
        // otherwise the tap does nothing.
        view!!.findViewById<RelativeLayout>(ViewIds.location_container).setOnClickListener() {
            val location = session.location
            if (location != null && (location.hasAddress() || location.hasCoordinates())) {
                val intent = Intent(activity, LocationModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("location", location.toString())
                builder.apply()
                activity?.startActivity(intent)
            }
        }
        // The presentation PDF is cached in the level's documents directory under the document's
        // file name. An existing copy opens at once, and a missing one is downloaded first.
        requireView().findViewById<RelativeLayout>(ViewIds.presentation_card).setOnClickListener() {
            val documentItem = session.document
            var destination:File
            try{
                 destination = File(FileUtils.getDocumentsDir(activity, level), documentItem.documentFileName)
            }
            catch (e:IOException){
                ToastUtil.showToast(activity,localiser.getString("global.message.unable_to_allocate_space"))
                return@setOnClickListener
            }

            if (destination.exists()) {
                openPdf(destination)
            } else {
                val progress = requireView().findViewById<ProgressBar>(ViewIds.presentation_progress)
                progress?.visibility = View.VISIBLE
                // Downloads documentUrl straight into destination while the presentation progress
                // bar shows the progress.
                RequestFactory.create(activity, level, null).fetch(documentItem.documentUrl)
                        .progressBar(requireView().findViewById<ProgressBar>(ViewIds.presentation_progress))
                        .progress { _, _ -> }
                        .write(destination)
                        .setCallback { e, file ->
                            if (e == null && file.exists() && isAttached()) {
                                //hide progress
                                val progress = requireView().findViewById<ProgressBar>(ViewIds.presentation_progress)
                                progress?.visibility = View.GONE

                                openPdf(file)
                            } else {
                                // Any other outcome is reported to Sentry.
                                Sentry.capture(e)
                            }
                        }
            }
        }
    }

    /**
     * Same pattern as the bottom bar: animate for 300 ms, then set GONE when the animation's
     * listener runs.
     */
    private fun hideRatingSubmitContainer() {
        val animator = HideAnimator(requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container))
        animator.setDuration(300)
        animator.setListener {
            requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container).visibility = View.GONE
        }
        animator.start()
    }

    /**
     * Applies theme colours, icons and localised labels to the static views; session data is
     * filled in separately by populateSession.
     */
    override fun refresh() {
        super.refresh()
        // Returns early when onCreate found no feature, because the icon fields below would not be
        // initialized.
        if (!::sessionsService.isInitialized) return
        themer.applyGradientBackground(requireView().findViewById(ViewIds.container))
        themer.applyCardSecondaryBackground(requireView().findViewById(ViewIds.card))
        requireView().findViewById<AspectImageView>(ViewIds.location_image)
                .setImageBitmap(locationIcon)

        themer.applyCardStyle(requireView().findViewById(ViewIds.card_container),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.location),
                        requireView().findViewById<TextView>(ViewIds.time)),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.title)))
        themer.applyCardBackground(requireView().findViewById(ViewIds.rating_container))
        themer.applyAccentButtonStyle(Arrays.asList(requireView().findViewById<Button>(ViewIds.rsvp)))
        requireView().findViewById<View>(ViewIds.top_separator).setBackgroundColor(themer.textOnCardColor)
        requireView().findViewById<Button>(ViewIds.rsvp).text = localiser.getString("session.labels.rsvp")
        val rsvpBadge = requireView().findViewById<TextView>(ViewIds.rsvp_badge)
        (rsvpBadge.background as GradientDrawable).setColor(themer.greenColor)
        rsvpBadge.setTextColor(themer.whiteColor)
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).text = localiser.getString("session.labels.attending")

        themer.applyCardStyle(requireView().findViewById(ViewIds.notes_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.notes)),
                mutableListOf())
        requireView().findViewById<ImageView>(ViewIds.notes_icon).setImageBitmap(
                Display.setIconColor(activity, R.drawable.documents, themer.accentColor))
        requireView().findViewById<TextView>(ViewIds.notes).text = localiser.getString("session.labels.notes")

        themer.applyCardStyle(requireView().findViewById(ViewIds.presentation_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.presentation), requireView().findViewById<TextView>(ViewIds.speakers)),
                mutableListOf())
        requireView().findViewById<ImageView>(ViewIds.presentation_icon).setImageBitmap(
                Display.setIconColor(activity, R.drawable.presentations, themer.accentColor))
        requireView().findViewById<TextView>(ViewIds.presentation).text = localiser.getString("session.labels.presentation")
        requireView().findViewById<TextView>(ViewIds.speakers).text = localiser.getString("session.labels.speakers")


        themer.applyCardStyle(requireView().findViewById(ViewIds.qanda_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.qanda)),
                mutableListOf())
        requireView().findViewById<ImageView>(ViewIds.qanda_icon).setImageBitmap(
                Display.setIconColor(activity, R.drawable.faqs, themer.accentColor))
        requireView().findViewById<TextView>(ViewIds.qanda).text = localiser.getString("session.labels.q_and_a")

        themer.applyCardStyle(requireView().findViewById(ViewIds.description_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.description)),
                mutableListOf())
        // The tint is applied only when the rating bar's progress drawable is a layer list. In the
        // standard rating drawable, index 2 is the filled-star layer, so the selected stars take
        // the accent colour.
        if (requireView().findViewById<RatingBar>(ViewIds.rating).progressDrawable is LayerDrawable) {
            val progressDrawable = requireView().findViewById<RatingBar>(ViewIds.rating).progressDrawable as LayerDrawable
            progressDrawable.getDrawable(2).setColorFilter(themer.accentColor, PorterDuff.Mode.SRC_ATOP)
        }
        themer.applyCardStyle(requireView().findViewById<Button>(ViewIds.rating_ok),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.rating_label)),
                mutableListOf())
        themer.applyCardBackground(requireView().findViewById<Button>(ViewIds.rating_cancel))
        requireView().findViewById<Button>(ViewIds.rating_ok).setTextColor(themer.accentColor)
        requireView().findViewById<Button>(ViewIds.rating_cancel).setTextColor(themer.textOnCardColor)
        // The feedback field is drawn inverted: the card text colour becomes its background and
        // the card colour becomes its text and hint.
        requireView().findViewById<EditText>(ViewIds.feedback_edit).setBackgroundColor(themer.textOnCardColor)
        requireView().findViewById<EditText>(ViewIds.feedback_edit).setTextColor(themer.cardColor)
        requireView().findViewById<EditText>(ViewIds.feedback_edit).setHintTextColor(themer.cardColor)
        requireView().findViewById<EditText>(ViewIds.feedback_edit).hint = localiser.getString("session.labels.feedback_hint")
        requireView().findViewById<TextView>(ViewIds.rating_label).text = localiser.getString("session.labels.rate_now")

        requireView().findViewById<ImageView>(ViewIds.notes_more).setImageBitmap(moreIcon)
        requireView().findViewById<ImageView>(ViewIds.qanda_more).setImageBitmap(moreIcon)
        requireView().findViewById<ImageView>(ViewIds.presentation_more).setImageBitmap(moreIcon)

    }

    /**
     * The no-argument variant does nothing; fetching goes through loadData(Boolean).
     */
    override fun loadData() {
    }

    /**
     * Hides the content and retry overlay and shows the loading overlay before fetching the single
     * session by itemId.
     */
    override fun loadData(forceRefresh: Boolean) {
        requireView().findViewById<ObservableScrollView>(ViewIds.container).visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()
        sessionsService.load(itemId, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                // Both callbacks check isAttached, because the response may arrive after the
                // fragment has left its activity.
                if (isAttached()) {
                    // The response is a JSON string that is parsed into a Session2 before the
                    // views are filled.
                    session = Session2(JsonHelper.parseJsonObject(data))
                    populateSession()
                    loadingOverlay.visibility = View.GONE
                    requireView().findViewById<ObservableScrollView>(ViewIds.container).visibility = View.VISIBLE
                }
            }

            override fun onError(errors: List<String>?) {
                if (isAttached()) {
                    ToastUtil.showToast(activity, localiser.getString("session.message.error"))
                    loadingOverlay.visibility = View.GONE
                    // On failure the retry overlay replaces the loading overlay and the content
                    // stays hidden.
                    retryOverlay.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Opens the store page of a PDF viewer; when no app handles market: URIs, the
     * ActivityNotFoundException is swallowed and nothing happens.
     */
    private fun openPdfViewerStore() {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer"))
        try {
            activity?.startActivity(marketIntent)
        } catch (ignored: ActivityNotFoundException) {

        }
    }

    /**
     * Builds the rating record from the current widget values; for example, 3.5 stars are sent as
     * the string "3.5" along with the feedback text.
     */
    private fun submitRating() {
        val rating = requireView().findViewById<RatingBar>(ViewIds.rating).rating
        val feedback = requireView().findViewById<EditText>(ViewIds.feedback_edit).text.toString()
        val builder = JsonObjectBuilder()
        builder.putString("session_id", session.itemId)
        builder.putString("rating", rating.toString())
        builder.putString("feedback", feedback)
        val json = builder.json
        sessionRatingService.save(RatingFeedback(json))
    }

    /**
     * The badge and the RSVP button are mutually exclusive, and these two helpers always set them
     * as a pair.
     */
    private fun showRsvpBadge() {
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.rsvp).visibility = View.GONE
    }

    private fun showRsvpButton() {
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.rsvp).visibility = View.VISIBLE
    }


    /**
     * Fills every session-dependent view. It runs on both load paths, so it must work from a
     * freshly parsed Session2.
     */
    private fun populateSession() {
        //fill session
        requireView().findViewById<TextView>(ViewIds.title).text = session.title
        // title and time
        val sdf = SimpleDateFormat("h:mm a")
        requireView().findViewById<TextView>(ViewIds.time).text = sdf.format(session.startTime) + " - " + sdf.format(session.endTime)
        //location
        val location = session.location
        // A session without a location hides the whole location row, which also disables its click
        // handler.
        if (location != null) {
            requireView().findViewById<TextView>(ViewIds.location).text = location.title
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.location_container).visibility = View.GONE
        }
        //image
        val image = session.image
        // When the session has no image URL, the store configuration's image is loaded instead.
        if (image != null && StringUtils.isNotEmpty(image.url)) {
            Picasso.get().load(image.url).into(requireView().findViewById<AspectImageView>(ViewIds.image))
        } else {
            Picasso.get().load(organisation.getStoreConfig().imageUrl).into(requireView().findViewById<AspectImageView>(ViewIds.image))
        }

        //colors
        var color = session.color
        // With no session colour the card falls back to the theme's secondary colour; otherwise
        // the colour string is parsed by the themer.
        if (color == null) {
            requireView().findViewById<RelativeLayout>(ViewIds.card).setBackgroundColor(themer.secondaryColor)
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.card).setBackgroundColor(themer.parseColor(color))
        }

        //rsvp
        AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
            override fun refresh() {
                val status = sessionRsvpService.getStatus(session.itemId)
                if (status != null && status.isStatusYes()) {
                    showRsvpBadge()
                } else {
                    showRsvpButton()
                }
            }
        })
        //rating
        AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
            override fun refresh() {
                val rating = sessionRatingService.getFeedback(session.itemId)
                if (rating != null) {
                    // Restoring a saved rating fires the rating listener with fromUser false, so
                    // it is not submitted again.
                    requireView().findViewById<RatingBar>(ViewIds.rating).rating = rating.rating.toFloat()
                    requireView().findViewById<EditText>(ViewIds.feedback_edit).setText(rating.feedback)
                }
            }
        })
        // Runs after the RSVP block so that its visibility rules, such as hiding both RSVP
        // controls, override the state set above.
        applyAgendaVisibility()

        // description
        requireView().findViewById<TextView>(ViewIds.description).text = session.description

        // track
        val track = session.track
        if (track != null) {
            requireView().findViewById<RelativeLayout>(ViewIds.track_badge).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.track_name).text = track.title
            val trackColor = track.color
            // A track with its own colour gets a contrasting text style; without one, the badge
            // uses the theme's secondary colour and muted text.
            if (trackColor != null) {
                val color = themer.parseColor(trackColor)
                (requireView().findViewById<RelativeLayout>(ViewIds.track_badge).background as GradientDrawable).setColor(color)
                themer.applyContrastTextStyle(color, listOf(requireView().findViewById<TextView>(ViewIds.track_name)),
                        emptyList())
            } else {
                (requireView().findViewById<RelativeLayout>(ViewIds.track_badge).background as GradientDrawable).setColor(themer.secondaryColor)
                themer.applyMutedTextStyle(listOf(requireView().findViewById<TextView>(ViewIds.track_name)), emptyList())
                requireView().findViewById<TextView>(ViewIds.track_name).setTextColor(themer.secondaryTextColor)
            }
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.track_badge).visibility = View.GONE
        }

        // speakers
        val mLayoutManager = LinearLayoutManager(activity)
        // A new adapter is built on every populate, so a refetch replaces the speaker list instead
        // of appending to it.
        adapter = UserListAdapter(activity!!, session.speakers, level, null)
        requireView().findViewById<RecyclerView>(ViewIds.speakers_list).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.speakers_list).adapter = wrapAdapter(adapter)
    }

    /**
     * Hides cards according to the agenda config and the session data; description, rating, Q&A,
     * notes and speakers are only hidden here, never re-shown.
     */
    private fun applyAgendaVisibility() {
        // check if description is available
        if (StringUtils.isEmpty(session.description)) {
            requireView().findViewById<RelativeLayout>(ViewIds.description_card).visibility = View.GONE
        }
        if (!agendaConfig.isRatingsAllowed()) {
            requireView().findViewById<RelativeLayout>(ViewIds.rating_container).visibility = View.GONE
        }

        // With post-session ratings on, ratings are hidden until the session date has passed; for
        // example, a session dated tomorrow shows no rating card today.
        if (agendaConfig.isRatingsPostSessionAllowed()) {
            if (session.date.after(Date())) {
                requireView().findViewById<RelativeLayout>(ViewIds.rating_container).visibility = View.GONE
            }
        }
        if (!agendaConfig.isQuestionsAllowed()) {
            requireView().findViewById<RelativeLayout>(ViewIds.qanda_card).visibility = View.GONE
        }
        if (!agendaConfig.isNotesAllowed()) {
            requireView().findViewById<RelativeLayout>(ViewIds.notes_card).visibility = View.GONE
        }
        // When RSVP is disabled, showRsvpBadge hides the button and the next line hides the badge,
        // so neither control is visible.
        if (!agendaConfig.isRsvpAllowed()) {
            showRsvpBadge()
            requireView().findViewById<TextView>(ViewIds.rsvp_badge).visibility = View.GONE
        }

        // card for speakers
        if (session.speakers.isEmpty()) {
            requireView().findViewById<RelativeLayout>(ViewIds.speakers_card).visibility = View.GONE
        }
        // card for presentation
        if (session.hasPresentation()) {
            requireView().findViewById<RelativeLayout>(ViewIds.presentation_card).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.presentation_card).visibility = View.GONE
        }
    }

    /**
     * Hands the downloaded file to any PDF viewer as a file URI; if none is installed, it shows a
     * toast and then sends the user to the store page for one.
     */
    private fun openPdf(destination: File?) {
        if (isAttached()) {
            val target = Intent(Intent.ACTION_VIEW)
            target.setDataAndType(Uri.fromFile(destination),
                    "application/pdf")
            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user leaves
            // it.
            target.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            try {
                activity?.startActivity(target)
            } catch (e: ActivityNotFoundException) {
                ToastUtil.showToast(activity, localiser.getString("document.message.install_pdf_viewer"))
                openPdfViewerStore()
            }
        }
    }

    /**
     * Intentionally empty: nothing extra happens when the progress indicator is hidden.
     */
    override fun onProgressHidden() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
