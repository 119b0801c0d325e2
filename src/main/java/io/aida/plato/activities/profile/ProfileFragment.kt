/*
 * Shows the signed-in user's profile header (name, avatar, badge, points, standing) above a
 * sticky-header list of action groups that BriefcaseAdapter renders. onCreate resolves the
 * organisation, the feature's FeatureFlags and the current user, and initViews then calls
 * loadProfile, which lets AccessGuard run either the signed-in refresh (header plus buildMenu) or
 * the guest refresh (login label plus buildGuestMenu). Each menu group is a synthetic FormItem
 * built from JSON, whose entries carry the negative data_type codes from the companion object.
 * loadProfile runs again on a profile-type PostEvent, delivered while the view exists, and after
 * each successful refreshCurrentUser. Every rebuild swaps the adapter and its
 * StickyHeaderDecoration together.
 */
package io.aida.plato.activities.profile

import agency.tango.android.avatarview.views.AvatarView
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.AppConfig
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.base.BaseFragment
import io.aida.plato.login.LevelHolderTwo
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.App
import io.aida.plato.models.FeatureConfig
import io.aida.plato.models.FormItem
import io.aida.plato.models.FormItemList
import io.aida.plato.models.ProfileItem
import io.aida.plato.models.User
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonObjectBuilder
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import java.util.Arrays
import java.util.UUID

/**
 * Lays out user profile metadata and any tool buttons that relate to the user
 * activities e.g. edit profile, user sessions, appointments
 */
class ProfileFragment : BaseFragment() {

    /**
     * Created in onCreate; being lateinit, any refresh that loads the avatar must run after
     * onCreate.
     */
    private lateinit var imageLoader: AvatarImageLoader

    /**
     * Read from the "feature_id" argument; onCreate throws if the arguments or this key are
     * absent, because both are asserted with !!.
     */
    private var featureId: String? = null

    /**
     * Built in onCreate even when the feature has no config, because FeatureFlags then receives
     * null; showPoints and buildMenu dereference it with !!.
     */
    private var options: FeatureFlags? = null

    /**
     * Organisation App from OrganisationService; it supplies the user groups, the
     * appointment-config check and the app config that the menus depend on.
     */
    private var feature: App? = null

    /**
     * Set in onCreate and overwritten from userService.currentUser on every signed-in refresh, so
     * the menu builders always see the latest user.
     */
    private var profile: User? = null

    private var adapter: BriefcaseAdapter? = null

    /**
     * The decoration currently attached to the list, kept so the next menu build can detach it
     * before adding a new one.
     */
    private var wrapperAdapter: StickyHeaderDecoration? = null

    /**
     * AccessGuard picks which Refreshable runs for this activity and level: the first fills the
     * header from the current user and builds the full menu, the second shows the login label and
     * the guest menu.
     */
    private fun loadProfile() {
        AccessGuard.runIfAllowedOrElse(activity, level, object : Refreshable {

            override fun refresh() {
                val userService = this@ProfileFragment.userService!!
                profile = userService.currentUser
                (requireView().findViewById(ViewIds.profile_name) as TextView).setText(profile!!.displayName)

                // The primary badge wins; otherwise the first listed badge is used, e.g. no
                // primary and badges [A, B] shows A. With neither, the badge view keeps the GONE
                // state that loadData set.
                val primaryBadge = profile!!.badge
                if (primaryBadge != null) {
                    loadBadgeImage(primaryBadge.imageUrl)

                } else if (profile!!.badges.size != 0) {
                    loadBadgeImage(profile!!.badges[0].imageUrl)
                }

                // The header is filled before buildMenu, which reads the same profile field that
                // was just refreshed.
                showPoints(profile!!)
                showStanding(profile!!)
                imageLoader.loadImage(requireView().findViewById<AvatarView>(ViewIds.profile_image), profile!!.photoUrl, profile!!.firstName)
                buildMenu()
            }

            // The standing card is shown only when the app config enables standings and the user
            // has a standing; otherwise the container is hidden, so a stale standing never stays
            // visible.
            private fun showStanding(profile: User) {
                val standing = profile.standing
                if (level.createHandler(activity!!).getApp().getAppConfig().isStandingsEnabled() && standing != null) {
                    requireView().findViewById<RelativeLayout>(ViewIds.standing_container).visibility = View.VISIBLE
                    Picasso.get().load(standing.imageUrl).into(requireView().findViewById(ViewIds.standing_image) as CircleImageView)
                    (requireView().findViewById(ViewIds.standing_title) as TextView).text = standing.title
                    // Assumes the container's background is a GradientDrawable; any other drawable
                    // makes this cast throw. The card is tinted with the standing's own colour.
                    val cardDrawable = requireView().findViewById<RelativeLayout>(ViewIds.standing_container).background as GradientDrawable
                    cardDrawable.setColor(themer.parseColor(standing.color))

                } else {
                    requireView().findViewById<RelativeLayout>(ViewIds.standing_container).visibility = View.GONE
                }
            }

            // Makes the badge view visible before loading, and falls back to the bundled sponsors
            // drawable whenever StringUtils.isNotEmpty rejects the URL.
            private fun loadBadgeImage(url: String?) {
                (requireView().findViewById(ViewIds.badge_image) as CircleImageView).visibility = View.VISIBLE
                if (StringUtils.isNotEmpty(url)) {
                    Picasso.get().load(url).into(requireView().findViewById<CircleImageView>(ViewIds.badge_image))

                } else {
                    Picasso.get().load(R.drawable.sponsors).into(requireView().findViewById<CircleImageView>(ViewIds.badge_image))
                }
            }

            private fun showPoints(profile: User) {
                val points = profile.points
                // Points need both the standings switch and the points-visible flag;
                // isPointsVisible returns a nullable value, so a null result throws here.
                if (level.createHandler(activity!!).getApp().getAppConfig().isStandingsEnabled() && options!!.isPointsVisible()!!) {
                    // With zero redeemed points only the total shows, e.g. "120 " plus the points
                    // label, and the balance and separator are hidden. Otherwise pointsBalance is
                    // also shown with the redeemable label, and the separator appears between the
                    // two.
                    if (profile.redeemedPoints == 0) {
                        (requireView().findViewById(ViewIds.profile_points) as TextView).setText(points.toString() + " " + localiser.getString("profile.labels.points"))

                        (requireView().findViewById(ViewIds.profile_points_available) as TextView).visibility = View.GONE
                        requireView().findViewById<View>(ViewIds.sep).visibility = View.GONE

                    } else {
                        (requireView().findViewById(ViewIds.profile_points) as TextView).setText(points.toString() + " " + localiser.getString("profile.labels.points"))
                        (requireView().findViewById(ViewIds.profile_points_available) as TextView).visibility = View.VISIBLE
                        (requireView().findViewById(ViewIds.profile_points_available) as TextView).text = profile.pointsBalance.toString() + " " + localiser.getString("profile.labels.redeemable")
                        requireView().findViewById<View>(ViewIds.sep).visibility = View.VISIBLE
                    }

                } else {
                    // When points are not enabled, all three views are hidden, not just emptied.
                    requireView().findViewById<TextView>(ViewIds.profile_points).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.profile_points_available).visibility = View.GONE
                    requireView().findViewById<View>(ViewIds.sep).visibility = View.GONE
                }
            }
        }, object : Refreshable {

            // Guest path: there is no user data, so the name slot shows the localised login label.
            override fun refresh() {
                buildGuestMenu()
                (requireView().findViewById(ViewIds.profile_name) as TextView).setText(localiser.getString("login.labels.login"))
            }
        })
    }

    /**
     * Starts from the organisation's user groups for this profile and adds synthetic groups of
     * kind 1 with an empty name. Each group's additional_user_fields entries get a random UUID id,
     * a localised name and a negative data_type that identifies the action.
     */
    private fun buildMenu() {

        val fieldGroups = this.feature!!.getUserGroups(profile!!)

        // The tickets group exists only when the user holds at least one ticket.
        if (profile!!.tickets.size > 0) {
            var ticketsMetaBuilder = JsonArrayBuilder()

            var ticketsBuilder = JsonObjectBuilder()
            ticketsBuilder
                    .putString("id", UUID.randomUUID().toString())
                    .putString("name", localiser.getString("profile.labels.tickets"))
                    .putInt("data_type", ticketsType)

            ticketsMetaBuilder.addObject(ticketsBuilder.getJson())

            var proBuilder = JsonObjectBuilder()
            proBuilder
                    .putString("id", "tickets")
                    .putInt("kind", 1)
                    .putString("name", "")
                    .putArray("additional_user_fields", ticketsMetaBuilder.getArray())
                    .putInt("position", -3)

            // Inserted at index 0, so tickets come before the organisation's own groups; all later
            // groups are appended after them.
            fieldGroups.add(0, FormItem(proBuilder.getJson()))
        }

        // The group appears when the calendar or the activity log is visible. Because the
        // appointment-credits entry is only added inside it, credits never show when both flags
        // are off.
        if (options!!.isCalendarVisible()!! || options!!.isActivityLogVisible()!!) {
            val calMetaBuilder = JsonArrayBuilder()

            if (options!!.isCalendarVisible()!!) {
                val myCalBuilder = JsonObjectBuilder()
                myCalBuilder
                        .putString("id", UUID.randomUUID().toString())
                        .putString("name", localiser.getString("profile.labels.my_sessions"))
                        .putInt("data_type", mySessionsType)
                calMetaBuilder.addObject(myCalBuilder.json)
            }

            // The credits entry needs a credit value other than -1 and appointment credits
            // switched on in the app config.
            if (profile!!.getAppointmentCredits() != -1) {
                if (feature!!.appConfig.isAppointmentCreditsEnabled()) {
                    val myCalBuilder = JsonObjectBuilder()
                    myCalBuilder
                            .putString("id", UUID.randomUUID().toString())
                            .putString("name", localiser.getString("profile.labels.available_appointment_credits"))
                            .putInt("data_type", appointmentCreditsType)
                    calMetaBuilder.addObject(myCalBuilder.json)
                }
            }

            if (options!!.isActivityLogVisible()!!) {
                val activityBuilder = JsonObjectBuilder()
                activityBuilder
                        .putString("id", UUID.randomUUID().toString())
                        .putString("name", localiser.getString("profile.labels.activity_log"))
                        .putInt("data_type", activityLogType)
                calMetaBuilder.addObject(activityBuilder.json)
            }

            val calBuilder = JsonObjectBuilder()
            calBuilder
                    .putString("id", "calconal")
                    .putInt("kind", 1)
                    .putString("name", "")
                    .putArray("additional_user_fields", calMetaBuilder.array)
                    .putInt("position", -2)
            fieldGroups.add(FormItem(calBuilder.json))
        }

        // This group always holds the edit entry. Pick-badge goes before it when the user has
        // badges, and the language entry goes after it when the organisation has appointment
        // configs.
        val editityMetaBuilder = JsonArrayBuilder()

        if (profile!!.getBadges().size > 0) {

            val pickBadgeBuilder = JsonObjectBuilder()
            pickBadgeBuilder
                    .putString("id", UUID.randomUUID().toString())
                    .putString("name", localiser.getString("profile.labels.pick_badge"))
                    .putInt("data_type", pickBadgeType)
            editityMetaBuilder.addObject(pickBadgeBuilder.getJson())
        }

        val editBuilder = JsonObjectBuilder()
        editBuilder
                .putString("id", UUID.randomUUID().toString())
                .putString("name", localiser.getString("profile.labels.edit"))
                .putInt("data_type", editType)
        editityMetaBuilder.addObject(editBuilder.getJson())

        if (feature!!.hasAppointmentConfigs()) {

            val languageBuilder = JsonObjectBuilder()
            languageBuilder
                    .putString("id", UUID.randomUUID().toString())
                    .putString("name", localiser.getString("profile.labels.language"))
                    .putInt("data_type", languageType)

            editityMetaBuilder.addObject(languageBuilder.getJson())
        }

        val badgeBuilder = JsonObjectBuilder()
        badgeBuilder
                .putString("id", "badgeedit")
                .putInt("kind", 1)
                .putString("name", "")
                .putArray("additional_user_fields", editityMetaBuilder.array)
                .putInt("position", -1)

        fieldGroups.add(FormItem(badgeBuilder.json))

        // Settings is added only for admins and is listed first; terms of service and privacy
        // policy always follow in that order.
        val metaBuilder = JsonArrayBuilder()

        if (profile!!.isAdmin()) {
            val settingsBuilder = JsonObjectBuilder()
            settingsBuilder
                    .putString("id", UUID.randomUUID().toString())
                    .putString("name", localiser.getString("profile.labels.settings"))
                    .putInt("data_type", settingsType)

            metaBuilder.addObject(settingsBuilder.json)
        }

        val termsBuilder = JsonObjectBuilder()
        termsBuilder
                .putString("id", UUID.randomUUID().toString())
                .putString("name", localiser.getString("profile.labels.terms_of_service"))
                .putInt("data_type", termsOfServiceType)

        metaBuilder.addObject(termsBuilder.json)

        val privacyBuilder = JsonObjectBuilder()
        privacyBuilder
                .putString("id", UUID.randomUUID().toString())
                .putString("name", localiser.getString("profile.labels.privacy_policy"))
                .putInt("data_type", privacyPolicyType)

        metaBuilder.addObject(privacyBuilder.json)

        val confBuilder = JsonObjectBuilder()
        confBuilder
                .putString("id", "tospriv")
                .putInt("kind", 1)
                .putString("name", "")
                .putArray("additional_user_fields", metaBuilder.array)
                .putInt("position", -1)
        fieldGroups.add(FormItem(confBuilder.json))

        // Exit-to-container is offered only when this fragment's level differs from
        // AppConfig.AndroidVersion.getAndroidLevel(); sign-out is always added and always comes
        // last.
        val openBuilder = JsonArrayBuilder()

        if (level != AppConfig.AndroidVersion.getAndroidLevel()) {
            val exitBuilder = JsonObjectBuilder()
            exitBuilder
                    .putString("id", UUID.randomUUID().toString())
                    .putString("name", localiser.getString("profile.labels.exit_to_container"))
                    .putInt("data_type", exitToContainerType)
            openBuilder.addObject(exitBuilder.getJson())
        }

        val exitBuilder = JsonObjectBuilder()
        exitBuilder
                .putString("id", UUID.randomUUID().toString())
                .putString("name", localiser.getString("profile.labels.sign_out"))
                .putInt("data_type", signOutType)
        openBuilder.addObject(exitBuilder.getJson())

        val proBuilder = JsonObjectBuilder()
        proBuilder
                .putString("id", "exit")
                .putInt("kind", 1)
                .putString("name", "")
                .putArray("additional_user_fields", openBuilder.getArray())
                .putInt("position", -1)
        fieldGroups.add(FormItem(proBuilder.getJson()))

        // The old decoration is detached before the adapter is replaced; otherwise every reload
        // would stack another StickyHeaderDecoration on the list.
        if (wrapperAdapter != null) {
            requireView().findViewById<RecyclerView>(ViewIds.list).removeItemDecoration(wrapperAdapter!!)
        }

        adapter = BriefcaseAdapter(activity!!, fieldGroups, level, themer, localiser, profile!!, this)
        requireView().findViewById<RecyclerView>(ViewIds.list).setLayoutManager(LinearLayoutManager(activity))
        // The list gets the wrapped adapter, while the decoration below is built from the
        // unwrapped BriefcaseAdapter.
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = wrapAdapter(adapter!!)

        wrapperAdapter = StickyHeaderDecoration(adapter)
        requireView().findViewById<RecyclerView>(ViewIds.list).addItemDecoration(wrapperAdapter!!)
    }

    /**
     * Same group layout as buildMenu, but there are no organisation groups, tickets, calendar,
     * edit, settings or sign-out entries, and the group objects carry no "id". The language group
     * or the exit group can end up with an empty field array when its condition is false.
     */
    fun buildGuestMenu() {

        val fieldGroups = FormItemList()
        val editityMetaBuilder = JsonArrayBuilder()
        if (feature!!.hasAppointmentConfigs()) {

            val languageBuilder = JsonObjectBuilder()
            languageBuilder
                    .putString("id", UUID.randomUUID().toString())
                    .putString("name", localiser.getString("profile.labels.language"))
                    .putInt("data_type", languageType)

            editityMetaBuilder.addObject(languageBuilder.getJson())
        }
        val badgeBuilder = JsonObjectBuilder()
        badgeBuilder
                .putInt("kind", 1)
                .putString("name", "")
                .putArray("additional_user_fields", editityMetaBuilder.array)
                .putInt("position", -1)

        fieldGroups.add(FormItem(badgeBuilder.json))

        val metaBuilder = JsonArrayBuilder()

        val termsBuilder = JsonObjectBuilder()
        termsBuilder
                .putString("id", UUID.randomUUID().toString())
                .putString("name", localiser.getString("profile.labels.terms_of_service"))
                .putInt("data_type", termsOfServiceType)

        metaBuilder.addObject(termsBuilder.json)

        val privacyBuilder = JsonObjectBuilder()
        privacyBuilder
                .putString("id", UUID.randomUUID().toString())
                .putString("name", localiser.getString("profile.labels.privacy_policy"))
                .putInt("data_type", privacyPolicyType)

        metaBuilder.addObject(privacyBuilder.json)


        val confBuilder = JsonObjectBuilder()
        confBuilder
                .putInt("kind", 1)
                .putString("name", "")
                .putArray("additional_user_fields", metaBuilder.array)
                .putInt("position", -1)
        fieldGroups.add(FormItem(confBuilder.json))

        val openBuilder = JsonArrayBuilder()
        if (level != AppConfig.AndroidVersion.getAndroidLevel()) {
            val exitBuilder = JsonObjectBuilder()
            exitBuilder
                    .putString("id", UUID.randomUUID().toString())
                    .putString("name", localiser.getString("profile.labels.exit_to_container"))
                    .putInt("data_type", exitToContainerType)

            openBuilder.addObject(exitBuilder.getJson())
        }

        val proBuilder = JsonObjectBuilder()
        proBuilder
                .putInt("kind", 1)
                .putString("name", "")
                .putArray("additional_user_fields", openBuilder.getArray())
                .putInt("position", -1)
        fieldGroups.add(FormItem(proBuilder.getJson()))

        if (wrapperAdapter != null) {
            requireView().findViewById<RecyclerView>(ViewIds.list).removeItemDecoration(wrapperAdapter!!)
        }
        // A guest has no real user, so the adapter gets a User built from JSON holding only a
        // random id.
        adapter = BriefcaseAdapter(activity!!, fieldGroups, level, themer, localiser, User(JsonObjectBuilder().putString("id", UUID.randomUUID().toString()).json), this)
        requireView().findViewById<RecyclerView>(ViewIds.list).setLayoutManager(LinearLayoutManager(activity))
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = wrapAdapter(adapter!!)

        wrapperAdapter = StickyHeaderDecoration(adapter)
        requireView().findViewById<RecyclerView>(ViewIds.list).addItemDecoration(wrapperAdapter!!)
    }

    /**
     * Throws if the arguments, the feature id or the organisation is missing. A feature id that
     * matches no feature still works: config stays null and FeatureFlags receives null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        imageLoader = AvatarImageLoader()
        featureId = args!!.getString("feature_id")
        feature = OrganisationService(activity!!, level).getOrganisation()
        // This local shadows the feature field; it holds the matched feature, not the
        // organisation.
        val feature = this.feature!!.getFeature(featureId!!)
        var config: FeatureConfig? = null
        if (feature != null) {
            config = feature.getConfig()
        }
        options = FeatureFlags(config)
        profile = userService.currentUser
    }

    override fun onViewInflated() {
    }

    override fun getLayoutId() = R.layout.my_profile

    /**
     * Unregisters before the view goes away, pairing with the registration in onViewCreated.
     * onEvent calls requireView, which would throw once there is no view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * The greenrobot EventBus delivers posts by this method name and parameter type; only posts
     * whose type is the profile item type cause a reload.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == ProfileItem.profileType) {
            loadProfile()
        }
    }

    /**
     * The header and menu are first drawn from cached user data; the server refresh happens later
     * in onProgressHidden.
     */
    override fun initViews() {
        loadProfile()
        hideProgressWheel()
    }

    /**
     * Fetches a fresh current user. On success the profile is reloaded only if the fragment is
     * still attached, because the callback can arrive after it has left. A failure is ignored and
     * the last shown data stays.
     */
    override fun onProgressHidden() {
        userService.refreshCurrentUser(object : ResultCallback<User> {
            override fun onSuccess(data: User) {
                if (isAttached()) {
                    loadProfile()
                }
            }

            override fun onFailure(errors: List<String>?) {
            }
        })
    }

    /**
     * Component refresh events reuse the same server refresh path.
     */
    override fun onRefresh(event: ComponentEvent) {
        onProgressHidden()
    }

    /**
     * Tapping the avatar posts LevelHolderTwo for this level only when no attendee identity is
     * stored; otherwise the tap does nothing.
     */
    override fun setupViews() {
        requireView().findViewById<AvatarView>(ViewIds.profile_image).setOnClickListener {
            if (!PreferenceStore.hasAttendeeIdentity(activity!!, level)) {
                EventBus.getDefault().post(LevelHolderTwo(level))
            }
        }
    }

    /**
     * Standing and badge start hidden; loadProfile shows them only when the user's data qualifies.
     */
    override fun loadData() {
        requireView().findViewById<RelativeLayout>(ViewIds.standing_container).visibility = View.GONE
        requireView().findViewById<CircleImageView>(ViewIds.badge_image).visibility = View.GONE
    }

    override fun applyTheme() {

        themer.applyGradientBackground(requireView().findViewById<CoordinatorLayout>(ViewIds.background))

        themer.applyCardSecondaryStyle(requireView().findViewById<LinearLayout>(ViewIds.profile_card), Arrays.asList(
                requireView().findViewById<TextView>(ViewIds.profile_points),
                requireView().findViewById<TextView>(ViewIds.profile_points_available)),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.profile_name)))

        // Assumes the standing image card's background is a GradientDrawable; it is tinted white
        // and then faded to 0.2 alpha, so the card shows as a soft translucent white.
        val standingCardDrawable = requireView().findViewById<View>(ViewIds.standing_image_card).background as GradientDrawable
        standingCardDrawable.setColor(themer.getWhiteColor())

        requireView().findViewById<View>(ViewIds.standing_image_card).setAlpha(0.2f)

        (requireView().findViewById(ViewIds.standing_title) as TextView).setTextColor(themer.getWhiteColor())

        requireView().findViewById<View>(ViewIds.sep).setBackgroundColor(themer.getSecondaryTextColor())
    }

    /**
     * Negative data_type codes mark the synthetic menu entries built above; each code is unique,
     * from -1 to -12.
     */
    companion object {

        val ticketsType = -1
        val mySessionsType = -2
        val appointmentCreditsType = -3
        val activityLogType = -4
        val pickBadgeType = -5
        val editType = -6
        val languageType = -7
        val termsOfServiceType = -8
        val privacyPolicyType = -9
        val exitToContainerType = -10
        val signOutType = -11
        val settingsType = -12

        /**
         * These aliases are getters returning the same codes, e.g. qrType equals ticketsType (-1)
         * and profileType equals editType (-6).
         */
        val qrType: Int get() = ticketsType
        val agendaType: Int get() = mySessionsType
        val translateType: Int get() = languageType
        val tosType: Int get() = termsOfServiceType
        val profileType: Int get() = editType
        val levelArgsType: Int get() = exitToContainerType
        val levelHolderThreeType: Int get() = signOutType
        val badgesType: Int get() = pickBadgeType
    }
}
