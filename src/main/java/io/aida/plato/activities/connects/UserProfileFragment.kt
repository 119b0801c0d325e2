/*
 * Shows another user's profile: it finds the view references, themes and localises them, fills
 * them from a User parsed from the "user" fragment argument, and wires click actions for dialling,
 * emailing, requesting meetings, viewing badges and assigning badges. The user and the view fields
 * are shared state: onCreate parses the user, loadData binds every lateinit view, and refresh,
 * setupViews, updateViews and onProgressHidden all need both to be ready before they run. A badge
 * overlay (mask, badgesView, closeView) is shown and hidden as one unit by three click handlers.
 * EventBus is registered only while the view exists, so onEvent can swap in an updated copy of the
 * same user and re-run updateViews.
 */
package io.aida.plato.activities.connects

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import de.greenrobot.event.EventBus
import io.aida.plato.activities.event_calendars.EventCalendarAdapter
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseFragment
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.feature.ProfilePresenter
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.BadgeList
import io.aida.plato.models.BaseList
import io.aida.plato.models.BookingList
import io.aida.plato.models.EventList
import io.aida.plato.models.LocationList4
import io.aida.plato.models.Session
import io.aida.plato.models.User
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.util.json.JsonHelper
import java.util.Arrays

/**
 * Fragment whose lateinit view fields are all bound in loadData; any of them read before that
 * throws UninitializedPropertyAccessException.
 */
class UserProfileFragment : BaseFragment() {
    override fun trackAnalytics() {
    }

    private lateinit var profileCard: View
    private lateinit var emailCard: View
    private lateinit var email: TextView
    private lateinit var emailIcon: ImageView

    private lateinit var sessionsCard: View
    private lateinit var sessions: TextView
    private lateinit var sessionsList: RecyclerView

    private lateinit var phoneCard: View
    private lateinit var phone: TextView
    private lateinit var phoneIcon: ImageView

    private lateinit var assistantPhoneCard: View
    private lateinit var assistantPhone: TextView
    private lateinit var assistantPhoneIcon: ImageView

    private lateinit var upcomingMeetingsCard: View
    private lateinit var upcomingMeeting: TextView
    private lateinit var upcomingMeetingsIcon: ImageView

    private lateinit var requestMeetingCard: View
    private lateinit var requestMeeting: TextView
    private lateinit var requestMeetingIcon: ImageView

    private lateinit var assignBadgeCard: View
    private lateinit var assignBadge: TextView
    private lateinit var assignBadgeIcon: ImageView

    private lateinit var aboutCard: View
    private lateinit var aboutLabel: TextView
    private lateinit var about: TextView

    private lateinit var badgeCard: View
    private lateinit var badge: TextView
    private lateinit var badgeListView: RecyclerView
    private lateinit var badgeClickView: View

    private lateinit var profileName: TextView
    private lateinit var profileStatus: TextView
    private lateinit var profileDesignation: TextView
    private lateinit var profileCompany: TextView
    private lateinit var profileImage: AvatarView
    private lateinit var standingImageCard: View
    private lateinit var standingContainer: RelativeLayout
    private lateinit var standingImage: ImageView
    private lateinit var standingTitle: TextView

    private lateinit var cardSeparatorMeeting: View
    private lateinit var cardSeparatorUpcomingMeeting: View
    private lateinit var cardSeparatorEmail: View
    private lateinit var cardSeparatorPhone: View
    private lateinit var cardSeparatorAssistantPhone: View
    private lateinit var cardSeparatorAbout: View
    private lateinit var cardSeparatorBadge: View

    //Labels
    private lateinit var emailLabel: TextView
    private lateinit var phoneLabel: TextView
    private lateinit var assistantPhoneLabel: TextView

    /**
     * Replaced with a new adapter each time updateViews runs for a user who has badges.
     */
    private lateinit var badgeAdapter: BadgeListAdapter

    /**
     * The mask, badgesView and closeView fields form the badge overlay: loadData hides them, the
     * two badge handlers show them, and closeView hides them again.
     */
    private lateinit var mask: View
    private lateinit var badgesView: RelativeLayout
    private lateinit var badgesContainer: View
    private lateinit var badgesListView: RecyclerView
    private lateinit var badgesLabel: TextView
    private lateinit var closeView: ImageView
    private lateinit var upcomingMeetingFetching: ProgressWheel

    private lateinit var loadingOverlayView: View
    private lateinit var loadingContainer: View
    private lateinit var loadingText: TextView


    /**
     * Returns the overlay bound in loadData; the assign-badge flow shows it while badges are being
     * fetched and hides it when the fetch finishes.
     */
    protected fun getLoadingOverlay(): View? {
        return loadingOverlayView
    }

    private lateinit var progressWheel: ProgressWheel

    /**
     * Built in onCreate with the current level; the only call made on it here is fetchBadges.
     */
    private lateinit var presenter: ProfilePresenter
    private lateinit var avatarLoader: AvatarImageLoader
    /**
     * Parsed from the "user" argument in onCreate, and replaced in onEvent when a PostEvent
     * carries the same user id.
     */
    private lateinit var user: User


    /**
     * Sent as its toString() text in the "slot_requests" extra when the upcoming meetings card is
     * clicked.
     */
    private val userSlots: BookingList = BookingList()


    override fun getLayoutId() = R.layout.user_profile

    /**
     * Needs a non-null view, because view!! throws if the layout has not been inflated yet; it
     * only binds references and sets the starting visibility.
     */
    override fun loadData() {
        val v = view!!
        profileCard = v.findViewById(R.id.profile_card)

        //email
        emailCard = v.findViewById(R.id.email_card)
        email = v.findViewById(R.id.email)
        emailIcon = v.findViewById(R.id.email_icon)

        sessionsCard = v.findViewById(R.id.sessions_card)
        sessions = v.findViewById(R.id.sessions)
        sessionsList = v.findViewById(R.id.sessions_list)

        //phone
        phoneCard = v.findViewById(R.id.phone_card)
        phone = v.findViewById(R.id.phone)
        phoneIcon = v.findViewById(R.id.phone_icon)

        //assistant phone
        assistantPhoneCard = v.findViewById(R.id.assistant_phone_card)
        assistantPhone = v.findViewById(R.id.assistant_phone)
        assistantPhoneIcon = v.findViewById(R.id.assistant_phone_icon)

        //upcoming meetings
        upcomingMeetingsCard = v.findViewById(R.id.upcoming_meetings_card)
        upcomingMeeting = v.findViewById(R.id.upcoming_meetings)
        upcomingMeetingsIcon = v.findViewById(R.id.upcoming_meetings_icon)


        //request meeting
        requestMeetingCard = v.findViewById(R.id.request_meeting_card)
        requestMeeting = v.findViewById(R.id.request_meeting)
        requestMeetingIcon = v.findViewById(R.id.request_meeting_icon)

        // assign badge
        assignBadgeCard = v.findViewById(R.id.assign_badge_card)
        assignBadge = v.findViewById(R.id.assign_badge)
        assignBadgeIcon = v.findViewById(R.id.assign_badge_icon)

        //about
        aboutCard = v.findViewById(R.id.about_card)
        aboutLabel = v.findViewById(R.id.about_label)
        about = v.findViewById(R.id.about)

        //badge
        badgeCard = v.findViewById(R.id.badge_card)
        badge = v.findViewById(R.id.badge)
        badgeListView = v.findViewById(R.id.badge_list)
        badgeClickView = v.findViewById(R.id.badge_click_view)

        //profile
        profileName = v.findViewById(R.id.profile_name)
        profileStatus = v.findViewById(R.id.profile_status)
        profileDesignation = v.findViewById(R.id.profile_designation)
        profileCompany = v.findViewById(R.id.profile_company)
        profileImage = v.findViewById(R.id.profile_image)

        standingImageCard = v.findViewById(R.id.standing_image_card)
        standingContainer = v.findViewById(R.id.standing_container)
        standingImage = v.findViewById(R.id.standing_image)
        standingTitle = v.findViewById(R.id.standing_title)


        // Card separator
        cardSeparatorMeeting = v.findViewById(R.id.card_separator_meeting)
        cardSeparatorUpcomingMeeting = v.findViewById(R.id.card_separator_upcoming_meeting)
        cardSeparatorEmail = v.findViewById(R.id.card_separator_email)
        cardSeparatorPhone = v.findViewById(R.id.card_separator_phone)
        cardSeparatorAssistantPhone = v.findViewById(R.id.card_separator_assistant_phone)
        cardSeparatorAbout = v.findViewById(R.id.card_separator_about)
        cardSeparatorBadge = v.findViewById(R.id.card_separator_badge)

        //Labels
        emailLabel = v.findViewById(R.id.email_label)
        phoneLabel = v.findViewById(R.id.phone_label)
        assistantPhoneLabel = v.findViewById(R.id.assistant_phone_label)

        //Badge sub-view
        mask = v.findViewById(R.id.mask)
        badgesView = v.findViewById(R.id.badges_view)
        badgesContainer = v.findViewById(R.id.badges_container)
        badgesListView = v.findViewById(R.id.list)
        badgesLabel = v.findViewById(R.id.badges_label)
        closeView = v.findViewById(R.id.close_view)

        upcomingMeetingFetching = v.findViewById(R.id.upcoming_meeting_fetching)


        // The badge overlay starts hidden; only badgeClickView or a successful badge fetch reveals
        // it.
        mask.setVisibility(GONE)
        badgesView.setVisibility(GONE)
        closeView.setVisibility(GONE)

        loadingOverlayView = v.findViewById(R.id.loading_overlay)
        loadingContainer = v.findViewById(R.id.loading_container)
        loadingText = v.findViewById(R.id.loading_text)
        // The loading overlay stays hidden until the assign-badge card starts a fetch.
        loadingOverlayView.setVisibility(GONE)
        progressWheel = v.findViewById(R.id.progress_wheel)


    }

    /**
     * Applies theme colours and localised labels to views bound in loadData, so it must run after
     * loadData; activity!! also needs the fragment to be attached.
     */
    override fun refresh() {
        themer.applyGradientBackground(view!!)
        themer.applyCardStyle(emailCard, Arrays.asList(email, emailLabel), ArrayList())
        themer.applyCardStyle(phoneCard, Arrays.asList(phone, phoneLabel), ArrayList())
        themer.applyCardStyle(assistantPhoneCard, Arrays.asList(assistantPhone, assistantPhoneLabel), ArrayList())
        themer.applyCardStyle(upcomingMeetingsCard, Arrays.asList(upcomingMeeting), ArrayList())
        themer.applyCardStyle(assignBadgeCard, Arrays.asList(assignBadge), ArrayList())
        themer.applyCardStyle(aboutCard, Arrays.asList(aboutLabel, about), ArrayList())
        themer.applyCardStyle(badgeCard, Arrays.asList(badge), ArrayList())
        themer.applyCardStyle(requestMeetingCard, Arrays.asList(requestMeeting), ArrayList())
        themer.applyCardTextStyle(sessionsCard, Arrays.asList(sessions), ArrayList())

        themer.applyCardSecondaryStyle(profileCard, Arrays.asList(profileStatus, profileDesignation, profileCompany), Arrays.asList(profileName))

        upcomingMeetingFetching.setBarColor(themer.getAccentColor())

        // Each icon is tinted to the accent colour, so icons follow the theme without needing
        // coloured drawable variants.
        assistantPhoneIcon.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.phone_black_filled, themer.getAccentColor()))
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.phone_black_filled, themer.getAccentColor()))
        upcomingMeetingsIcon.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.today, themer.getAccentColor()))
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.email_black_filled, themer.getAccentColor()))
        requestMeetingIcon.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.agenda_selected, themer.getAccentColor()))
        assignBadgeIcon.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.sponsors_selected, themer.getAccentColor()))

        cardSeparatorMeeting.setBackgroundColor(themer.getPrimaryTextColor())
        cardSeparatorUpcomingMeeting.setBackgroundColor(themer.getPrimaryTextColor())
        cardSeparatorPhone.setBackgroundColor(themer.getPrimaryTextColor())
        cardSeparatorAssistantPhone.setBackgroundColor(themer.getPrimaryTextColor())
        cardSeparatorAbout.setBackgroundColor(themer.getPrimaryTextColor())
        cardSeparatorBadge.setBackgroundColor(themer.getPrimaryTextColor())
        cardSeparatorEmail.setBackgroundColor(themer.getPrimaryTextColor())
        (standingImageCard.background as GradientDrawable).setColor(themer.getWhiteColor())
        standingImageCard.alpha = 0.2f
        standingTitle.setTextColor(themer.getWhiteColor())

        emailLabel.setTextColor(themer.getAccentColor())
        badge.setTextColor(themer.getAccentColor())
        phoneLabel.setTextColor(themer.getAccentColor())
        assistantPhoneLabel.setTextColor(themer.getAccentColor())

        themer.applyCardSecondaryBackground(badgesContainer)

        themer.applyCardStyle(badgesLabel, Arrays.asList(badgesLabel), ArrayList())
        closeView.setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.close_filled, themer.getSecondaryTextColor()))

        themer.applyCardStyle(loadingContainer, Arrays.asList(loadingText), ArrayList())
        progressWheel.setBarColor(themer.getPrimaryTextColor())
        // Label text comes from localiser keys, not layout strings, so it follows the language
        // chosen for this level.
        assignBadge.setText(localiser.getString("profile.labels.assign_badge"))
        sessions.setText(localiser.getString("profile.labels.sessions"))
        emailLabel.setText(localiser.getString("global.labels.email"))
        phoneLabel.setText(localiser.getString("global.labels.phone"))
        assistantPhoneLabel.setText(localiser.getString("global.labels.assistant_phone"))
        aboutLabel.setText(localiser.getString("about.action"))
        badge.setText(localiser.getString("user_badges.action"))
        requestMeeting.setText(localiser.getString("profile.labels.request_meeting"))

    }

    /**
     * Every listener reads the user field when it is clicked, not when it is set up, so clicks
     * after onEvent use the updated user.
     */
    override fun setupViews() {
        phoneCard.setOnClickListener {
            // ACTION_DIAL with a tel: URI opens the dialler with the number filled in; it does not
            // place the call.
            val u = Uri.parse("tel:${user.phone}");
            val intent = Intent(Intent.ACTION_DIAL, u)
            activity!!.startActivity(intent)
        }

        assistantPhoneCard.setOnClickListener {
            val u = Uri.parse("tel:${user.assistantPhone}");
            val intent = Intent(Intent.ACTION_DIAL, u)
            activity!!.startActivity(intent)
        }

        // Besides the mailto: data, the recipient is passed in the EXTRA_EMAIL array; orEmpty()
        // keeps that element non-null, and the subject and body are blank strings.
        emailCard.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.data = Uri.parse("mailto:${user.email}")
            intent.type = "message/rfc822"
            val iBuilder = IntentBuilder(intent)
            iBuilder.putStringArray(Intent.EXTRA_EMAIL, arrayOf(user.email.orEmpty()))
            iBuilder.putString(Intent.EXTRA_SUBJECT, "")
            iBuilder.putString(Intent.EXTRA_TEXT, "")
            iBuilder.apply()
            activity!!.startActivity(intent)
        }

        // The launch is wrapped in a Refreshable and passed to AccessGuard.runIfAllowed with the
        // current level; the user goes along as its toString() text under "user".
        requestMeetingCard.setOnClickListener {
            AccessGuard.runIfAllowed(activity, level, Refreshable {
                val intent = Intent(activity, SelectSlotModalActivity::class.java)
                val iBuilder = IntentBuilder(intent)
                iBuilder.withLevel(level)
                iBuilder.putString("user", user.toString())
                iBuilder.apply()
                startActivity(intent)

            })
        }

        // Uses the same guard as request meeting and adds userSlots under "slot_requests";
        // updateViews hides this card in both of its branches.
        upcomingMeetingsCard.setOnClickListener {
            AccessGuard.runIfAllowed(activity, level, Refreshable {
                val intent = Intent(activity, MeetingsWithUserModalActivity::class.java)

                val iBuilder = IntentBuilder(intent)
                iBuilder.withLevel(level)
                iBuilder.putString("user", user.toString())
                iBuilder.putString("slot_requests", userSlots.toString())
                iBuilder.apply()
                startActivity(intent)

            })
        }

        // The image viewer opens only when photoUrl has text; otherwise the click does nothing.
        profileImage.setOnClickListener {
            val imageUrl = user.photoUrl
            if (StringUtils.hasText(imageUrl)) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                val iBuilder = IntentBuilder(intent)
                iBuilder.withLevel(level)
                iBuilder.putString("url", user.photoUrl)
                iBuilder.apply()
                startActivity(intent)
            }
        }

        // Shows this user's own badges in a three-column grid inside the overlay; the adapter and
        // layout manager are rebuilt on every click.
        badgeClickView.setOnClickListener {
            mask.setVisibility(VISIBLE)
            badgesView.setVisibility(VISIBLE)
            closeView.setVisibility(VISIBLE)
            badgesLabel.setText(localiser.getString("user_badges.action"))
            val userBadges = user.badges
            val adapter = BadgeGridAdapter(activity!!, userBadges, level)
            val layoutManager = GridLayoutManager(activity, 3)
            badgesListView.setLayoutManager(layoutManager)
            badgesListView.setHasFixedSize(true)
            badgesListView.adapter = wrap(adapter)
        }

        // Shows the loading overlay, then asks the presenter for the full badge list. On error it
        // hides the overlay and shows a toast. On success it opens the same grid overlay as
        // badgeClickView, but the BadgeGridAdapter also receives true and the viewed user.
        assignBadgeCard.setOnClickListener {
            getLoadingOverlay()!!.setVisibility(VISIBLE)
            presenter.fetchBadges(object : ResultCallback<BadgeList> {
                override fun onError(errors: MutableList<String>?) {
                    getLoadingOverlay()?.setVisibility(GONE)
                    ToastUtil.showToast(activity, "Loading badges failed, please try again")
                }

                override fun onSuccess(data: BadgeList) {
                    getLoadingOverlay()!!.setVisibility(GONE)
                    mask.setVisibility(VISIBLE)
                    badgesView.setVisibility(VISIBLE)
                    closeView.setVisibility(VISIBLE)
                    badgesLabel.setText(localiser.getString("user_badges.action"))
                    val adapter = BadgeGridAdapter(activity!!, data, level, true, user)
                    val layoutManager = GridLayoutManager(activity, 3)
                    badgesListView.setLayoutManager(layoutManager)
                    badgesListView.setHasFixedSize(true)
                    badgesListView.adapter = wrap(adapter)
                }
            })
        }

        // Hides all three overlay views together, which reverses both badge handlers.
        closeView.setOnClickListener {
            mask.setVisibility(GONE)
            badgesView.setVisibility(GONE)
            closeView.setVisibility(GONE)
        }
    }


    /**
     * Requires a "user" string argument (the !! throws if it is missing) and an attached activity;
     * the parsed user, localiser and presenter are all set here before any view work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val userJson = args.getString("user")!!
        val json = JsonHelper.parseJsonObject(userJson)
        user = User(json)
        localiser = LocalizedStrings(activity!!, level)
        presenter = ProfilePresenter(activity!!, level)
    }

    /**
     * Unregistering here matches the registration in onViewCreated, so events are not delivered
     * after the views are gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Registers only after the view exists, because onEvent calls updateViews, which writes to
     * views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Reacts only to PostEvents whose type is the User type name, and only when the parsed id
     * matches the shown user. For example, while user 7 is shown, an event for user 7 re-renders
     * the page and an event for user 8 is ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == User.typeName()) {
            val updatedUser = User(JsonHelper.parseJsonObject(event.item))
            if (user.id == updatedUser.id) {
                this.user = updatedUser
                updateViews()
            }
        }
    }


    /**
     * Each optional field is made VISIBLE with its text or set GONE, so a value cleared by an
     * update hides its row instead of leaving old text. Contact cards also need the matching group
     * visibility flag.
     */
    private fun updateViews() {
        profileName.text = user.fullName
        if (StringUtils.hasText(user.status)) {
            profileStatus.visibility = VISIBLE
            profileStatus.text = user.status
        } else {
            profileStatus.visibility = GONE
        }
        if (StringUtils.hasText(user.designation)) {
            profileDesignation.visibility = VISIBLE
            profileDesignation.text = user.designation
        } else {
            profileDesignation.visibility = GONE
        }

        if (StringUtils.hasText(user.company)) {
            profileCompany.visibility = VISIBLE
            profileCompany.text = user.company

        } else {
            profileCompany.visibility = GONE
        }

        // Both conditions must hold: if phoneVisible() is true but the phone is blank, the card is
        // still GONE.
        val phoneVisible = user.groups.phoneVisible() && StringUtils.hasText(user.phone)
        if (phoneVisible) {
            phoneCard.visibility = VISIBLE
            phone.text = user.phone
        } else {
            phoneCard.visibility = GONE
        }

        val emailVisible = user.groups.emailVisible() && StringUtils.hasText(user.email)
        if (emailVisible) {
            emailCard.visibility = VISIBLE
            email.text = user.email
        } else {
            emailCard.visibility = GONE
        }

        val assistantPhoneVisible = user.groups.assistantPhoneVisible() && StringUtils.hasText(user.assistantPhone)
        if (assistantPhoneVisible) {
            assistantPhoneCard.visibility = VISIBLE
            assistantPhone.text = user.assistantPhone
        } else {
            assistantPhoneCard.visibility = GONE
        }

        if (StringUtils.hasText(user.about)) {
            aboutCard.visibility = VISIBLE
            about.text = user.about
        } else {
            aboutCard.visibility = GONE
        }

        // A non-empty badge list is shown as a horizontal strip; with zero badges the whole card
        // is hidden.
        if (user.badges.size != 0) {
            badgeCard.visibility = VISIBLE
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            val userBadges = user.badges
            badgeAdapter = BadgeListAdapter(activity!!, userBadges, level)
            badgeListView.setLayoutManager(layoutManager)
            badgeListView.setAdapter(wrap(badgeAdapter))
        } else {
            badgeCard.visibility = GONE
        }

        // A new loader is created on each update; firstName is passed as the initials argument.
        avatarLoader = AvatarImageLoader()
        val url = user.photoUrl
        val initials = user.firstName
        avatarLoader.loadAvatar(profileImage, url, initials)

        // Only the request meeting card depends on requestMeetingVisible(); the upcoming meetings
        // card is GONE in both branches.
        if (user.groups.requestMeetingVisible()) {
            requestMeetingCard.visibility = VISIBLE
            upcomingMeetingsCard.visibility = GONE
        } else {
            requestMeetingCard.visibility = GONE
            upcomingMeetingsCard.visibility = GONE
        }

        // Sessions are added first and then events, into one BaseList<Session> that feeds a single
        // EventCalendarAdapter; the card shows if either list has items.
        if (user.sessions.isNotEmpty() or !user.events.isEmpty()) {
            sessionsCard.visibility = VISIBLE
            val baseList = BaseList<Session>()
            for (session in user.sessions) {
                baseList.add(session)
            }
            for (event in user.events) {
                baseList.add(event)
            }
            val baseAdapter = EventCalendarAdapter(activity!!, baseList, level, null, LocationList4(), EventList(), true)
            sessionsList.layoutManager = LinearLayoutManager(activity)
            sessionsList.setHasFixedSize(true)
            sessionsList.adapter = baseAdapter
            // Removes every existing decoration before adding one, so repeated updateViews calls
            // (for example from onEvent) do not stack several sticky-header decorations.
            while (sessionsList.itemDecorationCount > 0) sessionsList.removeItemDecorationAt(0)
            sessionsList.addItemDecoration(StickyHeaderDecoration(baseAdapter))

        } else {
            sessionsCard.visibility = GONE
        }
        // Standing is shown only when the app config enables the feature and the user has a
        // standing. Picasso loads the image, and the container background, assumed to be a
        // GradientDrawable, is coloured from the standing's colour string.
        val standing = user.standing
        if (level.createHandler(activity!!).appConfig.getFeatures().isStandingEnabled() && standing != null) {
            standingContainer.visibility = VISIBLE
            Picasso.get()
                    .load(standing.imageUrl)
                    .into(standingImage)

            standingTitle.text = standing.title
            val drawable = standingContainer.background as GradientDrawable
            drawable.setColor(themer.parseColor(standing.color))

        } else {
            standingContainer.visibility = GONE
        }
    }

    /**
     * Renders the user first and then hides the progress wheel, so the content is filled before
     * the progress indicator goes.
     */
    override fun initViews() {
        updateViews()
        hideProgressWheel()
    }

    /**
     * The assign-badge card is shown only if AccessGuard allows this level and the current user
     * qualifies for a badge on this user under the configured badge rules; a denied guard or a
     * failed rule check hides it. currentUser!! throws if no current user is present.
     */
    override fun onProgressHidden() {
        user.groups.requestMeetingVisible()
        AccessGuard.runIfAllowedOrElse(activity, level, Refreshable {
            val currentUser = userService.currentUser
            val userRules = level.createHandler(activity!!).appConfig.getUserBadgeRules()
            if (currentUser!!.qualifiesForBadge(user, userRules)) {
                assignBadgeCard.visibility = VISIBLE
            } else {
                assignBadgeCard.visibility = GONE
            }
        }, Refreshable {
            assignBadgeCard.visibility = GONE
        })

    }
}
