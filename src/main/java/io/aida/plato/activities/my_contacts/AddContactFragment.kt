/*
 * Shows a person's profile as a contact card and saves it through ContactFeature, with a
 * temperature, notes and tags. onCreate parses the contact JSON from the arguments into
 * existingContact and copies its user, category and tags into the fields the screen edits.
 * loadData looks up the widgets, setupViews attaches listeners, refresh themes and labels them,
 * and initViews fills them through bindProfile. Tags come from TagFeature, first from its cache
 * and then from a fetch. The add button either toggles a tag picker or calls saveContact, which
 * stores the contact and closes the activity, while user updates posted on the EventBus rebind the
 * profile.
 */
package io.aida.plato.activities.my_contacts

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.base.BaseFragment
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.feature.TagFeature
import io.aida.plato.feature.ContactFeature
import io.aida.plato.OrganisationLevel
import io.aida.plato.feature.ResultCallback
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.models.BookingList
import io.aida.plato.models.EventList
import io.aida.plato.models.LocationList4
import io.aida.plato.models.User
import io.aida.plato.models.TagList
import io.aida.plato.models.CategorizedItem
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.avatar.AvatarImageLoader
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.event_calendars.EventCalendarAdapter
import com.thoughtworks.live2018.R
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import de.greenrobot.event.EventBus
import java.util.Arrays

/**
 * Every widget field is null until loadData assigns it and is then dereferenced with !!, so
 * setupViews, refresh, initViews and bindProfile must run only after loadData. The presenters and
 * the selected* fields are likewise null until onCreate has run.
 */
class AddContactFragment : BaseFragment() {

    private var profileCard: View? = null

    private var tagCard: View? = null

    private var hotContainer: View? = null
    private var hotText: TextView? = null

    private var warmContainer: View? = null
    private var warmText: TextView? = null

    private var coldContainer: View? = null
    private var coldText: TextView? = null

    private var notesCard: View? = null
    private var notesInput: EditText? = null

    private var emailCard: View? = null
    private var emailText: TextView? = null

    private var sessionsCard: View? = null
    private var sessionsText: TextView? = null
    private var sessionsList: RecyclerView? = null

    private var phoneCard: View? = null
    private var phoneText: TextView? = null
    private var phoneIcon: ImageView? = null

    private var assistantPhoneCard: View? = null
    private var assistantPhoneText: TextView? = null
    private var assistantPhoneIcon: ImageView? = null

    private var meetingsCard: View? = null
    private var upcomingMeetingsText: TextView? = null
    private var upcomingMeetingsIcon: ImageView? = null

    private var requestMeetingCard: View? = null
    private var requestMeetingText: TextView? = null

    private var assignBadgeCard: View? = null
    private var assignBadgeText: TextView? = null

    private var aboutCard: View? = null
    private var aboutLabel: TextView? = null
    private var aboutText: TextView? = null

    private var badgeCard: View? = null
    private var badgeLabel: TextView? = null
    private var badgeList: RecyclerView? = null

    private var profileName: TextView? = null
    private var profileStatus: TextView? = null
    private var profileDesignation: TextView? = null
    private var profileCompany: TextView? = null
    private var profileImage: AvatarView? = null

    private var emailIcon: ImageView? = null
    private var assignBadgeIcon: ImageView? = null
    private var requestMeetingIcon: ImageView? = null

    private var addButton: FloatingActionButton? = null

    private var selectTagContainer: View? = null
    private var selectTagTitleContainer: View? = null
    private var selectTagTitle: TextView? = null
    private var tagsList: RecyclerView? = null
    private var saveWithTagsButton: Button? = null

    private var meetingSeparator: View? = null
    private var upcomingMeetingSeparator: View? = null
    private var emailSeparator: View? = null
    private var phoneSeparator: View? = null
    private var assistantPhoneSeparator: View? = null
    private var aboutSeparator: View? = null
    private var badgeSeparator: View? = null

    private var notesSeparator: View? = null

    private var emailLabel: TextView? = null
    private var notesLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var assistantPhoneLabel: TextView? = null

    private var maskView: View? = null

    private var loadingOverlay: View? = null
    private var loadingContainer: View? = null
    private var loadingText: TextView? = null

    private var upcomingMeetingFetching: ProgressWheel? = null

    private var progressWheel: ProgressWheel? = null

    private var imageLoader: AvatarImageLoader? = null

    /**
     * Read from the "feature_id" argument in onCreate and forced non-null there, since both
     * presenters are built from it.
     */
    private var featureId: String? = null

    /**
     * Used in the add button handler to look up an already saved contact by user id, and in
     * saveContact to store the new one.
     */
    private var contactPresenter: ContactFeature? = null

    /**
     * Starts as the contact's category and changes only when selectTemperature gets HOT, WARM or
     * COLD; saveContact writes this value as the category.
     */
    private var selectedTemperature = 0

    /**
     * Supplies the tags offered in the picker, through cached() and then fetch().
     */
    private var slotPresenter: TagFeature? = null

    /**
     * The tags available for picking: the cached list at first, replaced by the fetched list when
     * fetch succeeds; an error leaves the earlier value in place.
     */
    private var loadedTags: TagList? = null

    /**
     * Tags attached to this contact; starts as the contact's tags, is replaced through
     * setLoadedTags, and is what saveContact serializes.
     */
    private var selectedTags: TagList? = null

    /**
     * The person shown on screen; onEvent swaps it for a newer copy that has the same id.
     */
    private var selectedUser: User? = null

    private var tagAdapter: TagAdapter? = null

    /**
     * Serialized and passed to the meetings screen under "slot_requests".
     */
    private val slotRequests = BookingList()

    /**
     * The contact parsed from the arguments; bindProfile reads its tags and notes from here rather
     * than from the edited fields.
     */
    private var existingContact: CategorizedItem? = null

    /**
     * Resets all three temperature buttons to the unselected look: a fresh white oval with a 2 dp
     * stroke, converted to pixels for the device density, in the button's colour, plus text in
     * that colour. Each call installs new GradientDrawables, so the fill that selectTemperature
     * adds does not carry over to the next call.
     */
    private fun styleTemperatureButtons() {

        val red = themer.parseColor("#e74c3c")

        val hot = GradientDrawable()
        hot.setColor(themer.whiteColor)
        hot.shape = GradientDrawable.OVAL
        hot.setStroke(ImageUtils.dpToPx(activity!!, 2), red)

        hotContainer!!.background = (hot)
        hotText!!.setTextColor(red)

        val yellow = themer.parseColor("#f1c40f")

        val warm = GradientDrawable()
        warm.setColor(themer.whiteColor)
        warm.shape = GradientDrawable.OVAL
        warm.setStroke(ImageUtils.dpToPx(activity!!, 2), yellow)

        warmContainer!!.background = warm
        warmText!!.setTextColor(yellow)

        val blue = themer.parseColor("#2980b9")

        val cold = GradientDrawable()
        cold.setColor(themer.whiteColor)
        cold.shape = GradientDrawable.OVAL
        cold.setStroke(ImageUtils.dpToPx(activity!!, 2), blue)

        coldContainer!!.background = cold
        coldText!!.setTextColor(blue)

    }

    /**
     * Parses the "contact" argument, a JSON string, into existingContact and seeds selectedUser,
     * selectedTemperature and selectedTags from it. Both arguments and an attached activity are
     * forced with !!, so the fragment cannot start without them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments!!

        featureId = bundle.getString("feature_id")

        val user = bundle.getString("contact")!!

        val jsonObject = JsonHelper.parseObject(user)

        existingContact = CategorizedItem(jsonObject)

        selectedUser = existingContact!!.user

        selectedTemperature = existingContact!!.category

        selectedTags = existingContact!!.tags

        // This must come before any localiser.localize call in refresh, because addService is what
        // assigns localiser.
        addService(LocalizedStrings(activity!!, level))

        OrganisationLevel(activity!!, level)

        contactPresenter = ContactFeature(activity!!, featureId!!, level)

        slotPresenter = TagFeature(activity!!, featureId!!, level)

    }

    /**
     * Called from initViews after bindProfile. It runs the badge access check, then starts
     * loadedTags from the tag cache and lets an asynchronous fetch replace it; the add button
     * reads whatever value is current when it is tapped.
     */
    private fun fetchData() {

        // The assign-badge card is shown only when the current user may badge this contact
        AccessGuard.whenAllowedOrElse(activity, level, object : Refreshable {
            override fun refresh() {
                val currentUser = userService.currentUser()
                val app = level.appStore(activity!!).currentApp()
                // currentUser() is forced non-null here, so this branch assumes a signed-in user.
                if (currentUser!!.canAssignBadge(selectedUser!!, app.badgeSettings())) {
                    assignBadgeCard!!.visibility = View.VISIBLE
                } else {
                    assignBadgeCard!!.visibility = View.GONE
                }
            }
        }, object : Refreshable {
            // Runs when access is denied, so the card stays hidden whatever the badge rules say.
            override fun refresh() {
                assignBadgeCard!!.visibility = View.GONE
            }
        })

        // The cached value may be null, in which case loadedTags stays null until the fetch
        // succeeds.
        loadedTags = slotPresenter!!.cached() as TagList?

        slotPresenter!!.fetch(object : ResultCallback<TagList> {
            override fun onSuccess(data: TagList) {
                loadedTags = data
            }

            override fun onError(errors: List<String>?) {

            }
        })

    }

    /**
     * Wires every tap on the screen. The add button and the picker's Save button both end in
     * saveContact. The contact cards open the dialer, the mail app or modal activities for
     * selectedUser, and the three temperature buttons route through selectTemperature.
     */
    override fun setupViews() {

        addButton!!.setOnClickListener {

            // find returns null when this user is not yet among the saved contacts; only in that
            // case can the tag picker appear.
            val contact = contactPresenter!!.find(selectedUser!!.id) as CategorizedItem?

            // A new contact with tags available opens the tag picker instead of saving right away
            if (contact == null) {

                if (!loadedTags!!.isEmpty()) {

                    // The button toggles the picker. For example, on a new contact with three
                    // loaded tags, a first tap shows the mask and the picker, and a second tap
                    // hides both without saving; saving then goes through saveWithTagsButton.
                    if (selectTagContainer!!.visibility == View.VISIBLE) {
                        selectTagContainer!!.visibility = View.GONE
                        maskView!!.visibility = View.GONE
                    } else {
                        maskView!!.visibility = View.VISIBLE
                        selectTagContainer!!.visibility = View.VISIBLE

                        val layoutManager = GridLayoutManager(activity, 3)

                        // A new TagAdapter is built each time the picker opens, seeded with
                        // loadedTags as the choices and selectedTags as the current picks, with
                        // this fragment passed in.
                        tagAdapter = TagAdapter(activity!!, loadedTags!!, selectedTags!!, level, this, false)

                        tagsList!!.layoutManager = layoutManager
                        tagsList!!.adapter = wrapAdapter(tagAdapter!!)

                    }
                    // Leaves the listener so that the save below is skipped while the picker is in
                    // play.
                    return@setOnClickListener
                }
            }

            // Reached for an already saved contact, or when no tags are loaded; either way it
            // saves directly with the current selectedTags.
            saveContact()
        }

        saveWithTagsButton!!.setOnClickListener {
            saveContact()
        }

        phoneCard!!.setOnClickListener {
            // ACTION_DIAL only fills the dialer with the number and the user still places the
            // call, so no call permission is needed.
            val intent = Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:" + selectedUser!!.phone))
            activity!!.startActivity(intent)
        }

        assistantPhoneCard!!.setOnClickListener {
            val intent = Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:" + selectedUser!!.assistantPhone))
            activity!!.startActivity(intent)
        }

        // Builds a send intent addressed through both a mailto URI and the EXTRA_EMAIL array, with
        // an empty subject and body; a null email becomes an empty string in the array.
        emailCard!!.setOnClickListener {
            val emailSubject = ""
            val emailText = ""

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.data = Uri.parse("mailto:" + selectedUser!!.email)
            emailIntent.type = "message/rfc822"

            val builder = IntentBuilder(emailIntent)
            builder.putStringArray("android.intent.extra.EMAIL", arrayOf(selectedUser!!.email ?: ""))

            builder.putString("android.intent.extra.SUBJECT", emailSubject)
            builder.putString("android.intent.extra.TEXT", emailText)
            builder.build()

            activity!!.startActivity(emailIntent)
        }

        // AccessGuard.whenAllowed runs the block only when access is allowed; the slot picker
        // receives the user's JSON string under "user".
        requestMeetingCard!!.setOnClickListener {

            AccessGuard.whenAllowed(activity, level, object : Refreshable {
                override fun refresh() {

                    val intent = Intent(activity, SelectSlotModalActivity::class.java)

                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("user", selectedUser!!.toString())
                    builder.build()

                    startActivity(intent)
                }
            })

        }

        // Also guarded by access; the meetings screen receives the user and slotRequests, each
        // serialized to a string.
        meetingsCard!!.setOnClickListener {

            AccessGuard.whenAllowed(activity, level, object : Refreshable {
                override fun refresh() {

                    val intent = Intent(activity, MeetingsWithUserModalActivity::class.java)

                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.putString("user", selectedUser!!.toString())
                    builder.putString("slot_requests", slotRequests.toString())
                    builder.build()

                    startActivity(intent)
                }
            })

        }

        // A tap opens the full-size image only when the user has a photo URL; with none, the tap
        // does nothing.
        profileImage!!.setOnClickListener {

            if (StringUtils.isPresent(selectedUser!!.photoUrl)) {

                val intent = Intent(activity, ShowImageModalActivity::class.java)

                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("url", selectedUser!!.photoUrl)
                builder.build()

                startActivity(intent)
            }

        }

        // Each temperature button sets its own category, and tapping the one already selected
        // keeps it selected.
        hotContainer!!.setOnClickListener {
            selectTemperature(CategorizedItem.HOT)
        }

        warmContainer!!.setOnClickListener {
            selectTemperature(CategorizedItem.WARM)
        }

        coldContainer!!.setOnClickListener {
            selectTemperature(CategorizedItem.COLD)
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.add_contact

    }

    /**
     * Binds every widget field to its view in the add_contact layout. It must run after the view
     * exists and before anything else here touches those fields. It ends by hiding the mask and
     * the loading overlay, so the mask appears only when the add button opens the picker.
     */
    override fun loadData() {

        val parentView = view!!

        profileCard = parentView.findViewById(R.id.profile_card)

        tagCard = parentView.findViewById(R.id.tag_card)

        hotContainer = parentView.findViewById(R.id.hot_container)
        hotText = parentView.findViewById(R.id.hot_text)

        warmContainer = parentView.findViewById(R.id.warm_container)
        warmText = parentView.findViewById(R.id.warm_text)

        coldContainer = parentView.findViewById(R.id.cold_container)
        coldText = parentView.findViewById(R.id.cold_text)

        notesCard = parentView.findViewById(R.id.notes_card)
        notesInput = parentView.findViewById(R.id.notes)

        emailCard = parentView.findViewById(R.id.email_card)
        emailText = parentView.findViewById(R.id.email)

        sessionsCard = parentView.findViewById(R.id.sessions_card)
        sessionsText = parentView.findViewById(R.id.sessions)
        sessionsList = parentView.findViewById(R.id.sessions_list)

        phoneCard = parentView.findViewById(R.id.phone_card)
        phoneText = parentView.findViewById(R.id.phone)
        phoneIcon = parentView.findViewById(R.id.phone_icon)

        assistantPhoneCard = parentView.findViewById(R.id.assistant_phone_card)
        assistantPhoneText = parentView.findViewById(R.id.assistant_phone)
        assistantPhoneIcon = parentView.findViewById(R.id.assistant_phone_icon)

        meetingsCard = parentView.findViewById(R.id.upcoming_meetings_card)
        upcomingMeetingsText = parentView.findViewById(R.id.upcoming_meetings)
        upcomingMeetingsIcon = parentView.findViewById(R.id.upcoming_meetings_icon)

        requestMeetingCard = parentView.findViewById(R.id.request_meeting_card)
        requestMeetingText = parentView.findViewById(R.id.request_meeting)

        assignBadgeCard = parentView.findViewById(R.id.assign_badge_card)
        assignBadgeText = parentView.findViewById(R.id.assign_badge)

        aboutCard = parentView.findViewById(R.id.about_card)
        aboutLabel = parentView.findViewById(R.id.about_label)
        aboutText = parentView.findViewById(R.id.about)

        badgeCard = parentView.findViewById(R.id.badge_card)
        badgeLabel = parentView.findViewById(R.id.badge)
        badgeList = parentView.findViewById(R.id.badge_list)
        parentView.findViewById<View>(R.id.badge_click_view)

        profileName = parentView.findViewById(R.id.profile_name)
        profileStatus = parentView.findViewById(R.id.profile_status)
        profileDesignation = parentView.findViewById(R.id.profile_designation)
        profileCompany = parentView.findViewById(R.id.profile_company)
        profileImage = parentView.findViewById(R.id.profile_image)

        emailIcon = parentView.findViewById(R.id.email_icon)
        assignBadgeIcon = parentView.findViewById(R.id.assign_badge_icon)
        requestMeetingIcon = parentView.findViewById(R.id.request_meeting_icon)

        addButton = parentView.findViewById(R.id.add_btn)

        selectTagContainer = parentView.findViewById(R.id.select_tag_container)

        selectTagTitleContainer = parentView.findViewById(R.id.select_tag_title_container)
        selectTagTitle = parentView.findViewById(R.id.select_tag_title)

        tagsList = parentView.findViewById(R.id.tags_list)
        saveWithTagsButton = parentView.findViewById(R.id.save_with_tags)

        meetingSeparator = parentView.findViewById(R.id.card_separator_meeting)
        upcomingMeetingSeparator = parentView.findViewById(R.id.card_separator_upcoming_meeting)
        emailSeparator = parentView.findViewById(R.id.card_separator_email)
        phoneSeparator = parentView.findViewById(R.id.card_separator_phone)
        assistantPhoneSeparator = parentView.findViewById(R.id.card_separator_assistant_phone)
        aboutSeparator = parentView.findViewById(R.id.card_separator_about)
        badgeSeparator = parentView.findViewById(R.id.card_separator_badge)
        notesSeparator = parentView.findViewById(R.id.card_separator_notes)
        parentView.findViewById<View>(R.id.card_separator_tag)

        emailLabel = parentView.findViewById(R.id.email_label)
        notesLabel = parentView.findViewById(R.id.notes_label)
        phoneLabel = parentView.findViewById(R.id.phone_label)
        assistantPhoneLabel = parentView.findViewById(R.id.assistant_phone_label)

        maskView = parentView.findViewById(R.id.mask)

        val badgesView = parentView.findViewById<RelativeLayout>(R.id.badges_view)
        parentView.findViewById<View>(R.id.badges_container)
        val badgesList = parentView.findViewById<RecyclerView>(R.id.list)
        val badgesLabel = parentView.findViewById<TextView>(R.id.badges_label)

        upcomingMeetingFetching = parentView.findViewById(R.id.upcoming_meeting_fetching)

        maskView!!.visibility = View.GONE

        loadingOverlay = parentView.findViewById(R.id.loading_overlay)
        loadingContainer = parentView.findViewById(R.id.loading_container)
        loadingText = parentView.findViewById(R.id.loading_text)

        loadingOverlay!!.visibility = View.GONE

        progressWheel = parentView.findViewById(R.id.progress_wheel)

    }

    /**
     * Themes and labels the screen. Text comes from localiser where a key is used, while the
     * notes, temperature, save and picker title texts are fixed strings.
     */
    override fun refresh() {

        themer.apply(view!!)

        themer.styleCard(selectTagContainer!!, ArrayList(), ArrayList())

        themer.styleTitleBar(selectTagTitleContainer!!, Arrays.asList(selectTagTitle!!),
                ArrayList())

        themer.styleButtons(Arrays.asList(saveWithTagsButton!!))

        themer.styleCard(notesCard!!, Arrays.asList(notesLabel!!), ArrayList())

        themer.styleCard(tagCard!!, ArrayList(), Arrays.asList<TextView>(
                hotText, warmText, coldText))

        themer.styleInputs(Arrays.asList<TextView>(notesInput!!))

        themer.styleCard(emailCard!!, Arrays.asList<TextView>(emailText, emailLabel), ArrayList())

        themer.styleCard(phoneCard!!, Arrays.asList<TextView>(phoneText, phoneLabel), ArrayList())

        themer.styleCard(assistantPhoneCard!!, Arrays.asList<TextView>(assistantPhoneText, assistantPhoneLabel), ArrayList())

        themer.styleCard(meetingsCard!!, Arrays.asList(upcomingMeetingsText!!), ArrayList())

        themer.styleCard(assignBadgeCard!!, Arrays.asList(assignBadgeText!!), ArrayList())

        themer.styleCard(aboutCard!!, Arrays.asList<TextView>(aboutLabel, aboutText), ArrayList())

        themer.styleCard(badgeCard!!, Arrays.asList(badgeLabel!!), ArrayList())

        themer.styleCard(requestMeetingCard!!, Arrays.asList(requestMeetingText!!), ArrayList())

        themer.styleSectionCard(sessionsCard!!, Arrays.asList(sessionsText!!), ArrayList())

        themer.styleHeaderCard(profileCard!!, Arrays.asList<TextView>(profileStatus, profileName, profileDesignation, profileCompany), ArrayList())

        upcomingMeetingFetching!!.setBarColor(themer.primaryColor())

        assistantPhoneIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!,
                R.drawable.phone_black_filled,
                themer.primaryColor()))

        phoneIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!,
                R.drawable.phone_black_filled,
                themer.primaryColor()))

        upcomingMeetingsIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!,
                R.drawable.today,
                themer.primaryColor()))

        emailIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!,
                R.drawable.email_black_filled,
                themer.primaryColor()))

        requestMeetingIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!,
                R.drawable.agenda_selected,
                themer.primaryColor()))

        assignBadgeIcon!!.setImageBitmap(ImageUtils.tintedBitmap(activity!!,
                R.drawable.sponsors_selected,
                themer.primaryColor()))

        meetingSeparator!!.setBackgroundColor(themer.secondaryColor())
        upcomingMeetingSeparator!!.setBackgroundColor(themer.secondaryColor())
        phoneSeparator!!.setBackgroundColor(themer.secondaryColor())
        assistantPhoneSeparator!!.setBackgroundColor(themer.secondaryColor())
        aboutSeparator!!.setBackgroundColor(themer.secondaryColor())
        badgeSeparator!!.setBackgroundColor(themer.secondaryColor())
        emailSeparator!!.setBackgroundColor(themer.secondaryColor())
        notesSeparator!!.setBackgroundColor(themer.secondaryColor())

        emailLabel!!.setTextColor(themer.primaryColor())
        badgeLabel!!.setTextColor(themer.primaryColor())
        phoneLabel!!.setTextColor(themer.primaryColor())
        notesLabel!!.setTextColor(themer.primaryColor())
        assistantPhoneLabel!!.setTextColor(themer.primaryColor())

        themer.styleCard(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList())

        progressWheel!!.setBarColor(themer.secondaryColor())

        addButton!!.setColorNormal(themer.primaryColor())
        addButton!!.setColorPressed(themer.primaryColor())

        // The icon is tinted with the primary text colour so it contrasts with the button, whose
        // normal and pressed colours are both the primary colour.
        addButton!!.setIconDrawable(BitmapDrawable(activity!!.resources, ImageUtils.tintedBitmap(activity!!,
                R.drawable.modal_ok,
                themer.primaryTextColor())))

        // This has to come after the tagCard styling above, which is given the three temperature
        // texts, so that the chosen button's fill and white text are applied last and not
        // overwritten.
        selectTemperature(selectedTemperature)

        assignBadgeText!!.text = localiser.localize("profile.labels.assign_badge")
        sessionsText!!.text = localiser.localize("profile.labels.sessions")
        emailLabel!!.text = localiser.localize("global.labels.email")
        phoneLabel!!.text = localiser.localize("global.labels.phone")
        assistantPhoneLabel!!.text = localiser.localize("global.labels.assistant_phone")
        aboutLabel!!.text = localiser.localize("about.action")
        badgeLabel!!.text = localiser.localize("user_badges.action")

        requestMeetingText!!.text = localiser.localize("profile.labels.request_meeting")

        notesLabel!!.text = "Notes"
        notesInput!!.hint = "Type your notes here"
        hotText!!.text = "HOT"
        warmText!!.text = "WARM"
        coldText!!.text = "COLD"
        saveWithTagsButton!!.text = "Save"
        selectTagTitle!!.text = "SelectTags"
    }

    /**
     * Fills the screen from selectedUser, then starts fetchData, then hides the progress wheel;
     * the wheel is hidden straight away, not when the tag fetch returns.
     */
    override fun initViews() {

        bindProfile()

        fetchData()

        hideProgressWheel()
    }

    /**
     * Only sets localiser; onCreate calls it with a LocalizedStrings built for this activity and
     * level.
     */
    private fun addService(strings: LocalizedStrings) {
        localiser = strings
    }

    /**
     * Resets all three buttons, then fills the one matching flag with its colour, turns its text
     * white and records flag in selectedTemperature. For example, flag WARM leaves hot and cold as
     * outlines and gives warm a yellow fill. Any flag other than HOT, WARM or COLD leaves all
     * three outlined and selectedTemperature unchanged, so saveContact would still write the
     * earlier value.
     */
    private fun selectTemperature(flag: Int) {

        styleTemperatureButtons()

        if (flag == CategorizedItem.HOT) {
            selectedTemperature = CategorizedItem.HOT
            val red = themer.parseColor("#e74c3c")
            // The cast holds because styleTemperatureButtons has just set a GradientDrawable as
            // the background.
            val bg = hotContainer!!.background as GradientDrawable
            bg.setColor(red)
            hotText!!.setTextColor(themer.whiteColor)
        }

        if (flag == CategorizedItem.WARM) {
            selectedTemperature = CategorizedItem.WARM
            val yellow = themer.parseColor("#f1c40f")
            val bg = warmContainer!!.background as GradientDrawable
            bg.setColor(yellow)
            warmText!!.setTextColor(themer.whiteColor)
        }

        if (flag == CategorizedItem.COLD) {
            selectedTemperature = CategorizedItem.COLD
            val blue = themer.parseColor("#2980b9")
            val bg = coldContainer!!.background as GradientDrawable
            bg.setColor(blue)
            coldText!!.setTextColor(themer.whiteColor)
        }
    }

    /**
     * Unregisters from the default EventBus, pairing the registration in onViewCreated so that no
     * events reach the fragment once its views are gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Despite the name, this replaces selectedTags, the list that saveContact writes; nothing here
     * changes loadedTags.
     */
    fun setLoadedTags(selected: TagList) {
        selectedTags = selected
    }

    /**
     * Called by the default EventBus for posted PostEvents while the view exists. Only user events
     * whose parsed id equals selectedUser's id are taken: the newer user replaces selectedUser and
     * bindProfile redraws everything, including the notes field.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == User.entityName) {
            val user = User(JsonHelper.parseObject(event.data))
            if (selectedUser!!.id == user.id) {
                selectedUser = user
                bindProfile()
            }
        }
    }

    /**
     * Registration waits until the view exists, because onEvent calls bindProfile, which touches
     * view fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun trackAnalytics() {

    }

    /**
     * Shows each card only when it has something to show. Status, designation, company and about
     * need a present string, while phone, email and assistant phone also need the user's privacy
     * settings to allow them. It also rebuilds the tag and session lists, reloads the avatar,
     * resets the notes field to existingContact's notes and reapplies the selected temperature, so
     * a rebind from onEvent discards any notes typed so far.
     */
    private fun bindProfile() {
        profileName!!.text = selectedUser!!.fullName

        if (StringUtils.isPresent(selectedUser!!.status)) {
            profileStatus!!.visibility = View.VISIBLE
            profileStatus!!.text = selectedUser!!.status
        } else {
            profileStatus!!.visibility = View.GONE
        }

        if (StringUtils.isPresent(selectedUser!!.designation)) {
            profileDesignation!!.visibility = View.VISIBLE
            profileDesignation!!.text = selectedUser!!.designation
        } else {
            profileDesignation!!.visibility = View.GONE
        }

        if (StringUtils.isPresent(selectedUser!!.company)) {
            profileCompany!!.visibility = View.VISIBLE
            profileCompany!!.text = selectedUser!!.company
        } else {
            profileCompany!!.visibility = View.GONE
        }

        if (selectedUser!!.privacy.showPhone()) {
            if (StringUtils.isPresent(selectedUser!!.phone)) {
                phoneCard!!.visibility = View.VISIBLE
                phoneText!!.text = selectedUser!!.phone
            } else {
                phoneCard!!.visibility = View.GONE
            }
        } else {
            phoneCard!!.visibility = View.GONE
        }

        if (selectedUser!!.privacy.showEmail()) {
            if (StringUtils.isPresent(selectedUser!!.email)) {
                emailCard!!.visibility = View.VISIBLE
                emailText!!.text = selectedUser!!.email
            } else {
                emailCard!!.visibility = View.GONE
            }
        } else {
            emailCard!!.visibility = View.GONE
        }

        if (selectedUser!!.privacy.showAssistantPhone()) {
            if (StringUtils.isPresent(selectedUser!!.assistantPhone)) {
                assistantPhoneCard!!.visibility = View.VISIBLE
                assistantPhoneText!!.text = selectedUser!!.assistantPhone
            } else {
                assistantPhoneCard!!.visibility = View.GONE
            }
        } else {
            assistantPhoneCard!!.visibility = View.GONE
        }

        if (StringUtils.isPresent(selectedUser!!.about)) {
            aboutCard!!.visibility = View.VISIBLE
            aboutText!!.text = selectedUser!!.about
        } else {
            aboutCard!!.visibility = View.GONE
        }

        // Visibility follows the tags stored on existingContact, while the list shows
        // selectedTags; the same list is passed as both the choices and the picks, with the last
        // argument set to true.
        if (existingContact!!.tags.size != 0) {
            badgeCard!!.visibility = View.VISIBLE

            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            val adapter = TagAdapter(activity!!, selectedTags!!, selectedTags!!, level, this, true)

            badgeList!!.layoutManager = layoutManager
            badgeList!!.adapter = wrapAdapter(adapter)

        } else {
            badgeCard!!.visibility = View.GONE
        }

        imageLoader = AvatarImageLoader()
        imageLoader!!.loadImage(profileImage!!, selectedUser!!.photoUrl, selectedUser!!.displayName)

        // The request card follows allowMeetingRequests, while the upcoming meetings card is
        // hidden in both branches.
        if (selectedUser!!.privacy.allowMeetingRequests()) {
            requestMeetingCard!!.visibility = View.VISIBLE
            meetingsCard!!.visibility = View.GONE
        } else {
            requestMeetingCard!!.visibility = View.GONE
            meetingsCard!!.visibility = View.GONE
        }

        if (!selectedUser!!.sessions.isEmpty()) {

            sessionsCard!!.visibility = View.VISIBLE

            // The sessions list gets a fresh adapter and a sticky-header decoration built from
            // that same adapter, so the headers come from the same data.
            val adapter = EventCalendarAdapter(activity!!, selectedUser!!.sessions, level,
                    null, LocationList4(), EventList(), true)

            sessionsList!!.layoutManager = LinearLayoutManager(getActivity())
            sessionsList!!.setHasFixedSize(true)
            sessionsList!!.adapter = adapter

            val itemDecoration = StickyHeaderDecoration(adapter)
            sessionsList!!.addItemDecoration(itemDecoration)

        } else {
            sessionsCard!!.visibility = View.GONE
        }

        notesInput!!.setText(existingContact!!.notes)

        selectTemperature(selectedTemperature)
    }

    /**
     * Builds the stored contact as JSON. The user and the tags are turned into strings and parsed
     * back so that they enter as a JSON object and a JSON array; notes come from the input and the
     * category from selectedTemperature. For example, a user with two tags, notes "met at stand"
     * and HOT yields user as an object, notes "met at stand", tags as a two-item array and
     * category HOT. After add it shows the success toast and finishes the hosting activity, so
     * nothing on this screen runs afterwards.
     */
    private fun saveContact() {

        val builder = JsonObjectBuilder()

        builder.putObject("user", JsonHelper.parseObject(selectedUser!!.toString()))
        builder.putString("notes", notesInput!!.text.toString())
        builder.putArray("tags", JsonHelper.parseArray(selectedTags!!.toString()))
        builder.putInt("category", selectedTemperature)

        val json = builder.getJson()

        val category = CategorizedItem(json)

        contactPresenter!!.add(category)

        ToastUtil.show(activity, localiser.localize("my_contact.message.add_success"))

        activity!!.finish()
    }

}
