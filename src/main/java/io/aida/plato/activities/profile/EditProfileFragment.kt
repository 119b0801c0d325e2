/*
 * Builds the profile editor as a paged form: page 0 holds the built-in profile fields and the
 * app's ungrouped extra fields, and each later page holds one visible field group. The page must
 * be set up in order: onCreate loads the app config and the signed-in user, loadData finds the
 * views, initViews builds and fills the extra field views from the user, and setupViews wires the
 * pickers and the Next/Previous buttons. Next checks only the current page; on the last page,
 * saveProfile checks every page again. It then uploads any picked files to S3 one at a time, sends
 * the whole profile through userService, and leaves the screen. The shared maps keyed by field id
 * tie each field to its view, its single-select choice, its picked file and its upload result.
 * Activity results come back by request code: 1000 camera, 1001 gallery, 1003 place picker, 1014
 * file picker and 69 for the crop screen.
 */
package io.aida.plato.activities.profile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.flipboard.bottomsheet.BottomSheetLayout
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import com.yalantis.ucrop.UCrop
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlacePicker
import com.flipboard.bottomsheet.commons.MenuSheetView
import de.greenrobot.event.EventBus
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.splash.SplashRouter
import io.aida.plato.activities.workforce.MultiSelectListener
import io.aida.plato.activities.workforce.SliderChangeListener
import io.aida.plato.components.auth.CognitoIdentityProvider
import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.slider.DiscreteSlider
import io.aida.plato.base.BaseFragment
import io.aida.plato.feature.ResultCallback
import io.aida.plato.utils.DateUtil
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.models.AdditionalField
import io.aida.plato.models.AdditionalFieldList
import io.aida.plato.models.App
import io.aida.plato.models.FormItem
import io.aida.plato.models.ProfileItem
import io.aida.plato.models.User
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import io.sentry.Sentry

/**
 * Fragment that edits the signed-in user's profile. All of its state lives in the fields below and
 * is changed only on the main thread, through view listeners and onActivityResult.
 */
class EditProfileFragment : BaseFragment() {

    /**
     * File the camera or gallery image for the main profile photo is written to; UCrop crops it in
     * place, and saveProfile passes it to updateProfile.
     */
    private var profilePhotoFile: File? = null
    /**
     * Same as profilePhotoFile, but for an image picked for a photo-type extra field. Only its
     * cropped URI, stored in selectedFileUris, is uploaded.
     */
    private var additionalPhotoFile: File? = null
    /**
     * Date of birth that will be saved. It starts from the user's stored value and is replaced
     * whenever the DOB date picker confirms a date.
     */
    private var dateOfBirth: Date? = null
    /**
     * Page being shown: 0 is the default fields page, and k >= 1 is app.visibleFieldGroups[k - 1].
     */
    private var currentItemIndex: Int = 0

    /**
     * Set in onCreate from userService.currentUser. It is read while binding values and when a
     * file or photo field falls back to its stored value.
     */
    private lateinit var currentUser: User

    private var app: App? = null

    private var profileContainer: View? = null
    private var bottomSheet: BottomSheetLayout? = null
    private var profileImage: ImageView? = null
    private var profileCard: View? = null
    private var firstNameCard: View? = null
    private var lastNameCard: View? = null
    private var phoneCard: View? = null
    private var companyCard: View? = null
    private var designationCard: View? = null
    private var aboutMeCard: View? = null
    private var dobCard: View? = null
    private var regionsCard: View? = null
    private var homeLocationCard: View? = null
    private var statusCard: View? = null
    private var firstNameLabel: TextView? = null
    private var lastNameLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var statusLabel: TextView? = null
    private var aboutMeLabel: TextView? = null
    private var dobLabel: TextView? = null
    private var regionsLabel: TextView? = null
    private var companyLabel: TextView? = null
    private var designationLabel: TextView? = null
    private var lastNameStar: TextView? = null
    private var phoneStar: TextView? = null
    private var companyStar: TextView? = null
    private var designationStar: TextView? = null
    private var aboutMeStar: TextView? = null
    private var dobStar: TextView? = null
    private var statusStar: TextView? = null
    private var regionsStar: TextView? = null
    private var firstNameEdit: EditText? = null
    private var lastNameEdit: EditText? = null
    private var phoneEdit: EditText? = null
    private var aboutMeEdit: EditText? = null
    private var statusEdit: EditText? = null
    private var companyEdit: EditText? = null
    private var designationEdit: EditText? = null
    private var dobEdit: TextView? = null
    private var regionsEdit: MultiSpinner? = null
    private var defaultFieldsContainer: LinearLayout? = null
    /**
     * Extra fields that have no group, keyed by field id. They are shown only on page 0.
     */
    private val additionalFieldViewsNoGroup = HashMap<String, View>()
    /**
     * Every extra field view, grouped or not, keyed by field id. Validation and the dependency
     * checks find a field's input through this map. If the same id appears twice, the view added
     * later replaces the earlier one.
     */
    private val allFieldViews = HashMap<String, View>()
    /**
     * Chosen option id of each single-select field, keyed by field id. It is seeded from stored
     * values while binding and updated on each selection. Dependent fields are matched against
     * this map.
     */
    private val selectedSingleValues = HashMap<String, String>()
    /**
     * All extra fields in the order they were added: ungrouped fields first, then each group's
     * fields. refreshAllFieldVisibility walks this list.
     */
    private val allFields = ArrayList<AdditionalField>()
    /**
     * Field views of each group, keyed by group id. updateGroupVisibility shows one group's list
     * and hides the rest.
     */
    private val groupFieldViews = HashMap<String, ArrayList<View>>()
    /**
     * Header view of each group, keyed by group id.
     */
    private val userFieldGroupViews = HashMap<String, View>()
    /**
     * Set to true for every group when its header is built; nothing else in this class reads it.
     */
    private val groupExpanded = HashMap<String, Boolean>()
    private var locationLabel: TextView? = null
    private var selectLocationAddress: EditText? = null
    private var homeLocationStar: TextView? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * URIs picked for file and photo fields, keyed by field id. These are the uploads that
     * uploadFiles still has to send or has already sent.
     */
    private val selectedFileUris = HashMap<String, Uri>()
    /**
     * Marks the field ids whose upload finished. A later save call reuses the stored link instead
     * of uploading that file again.
     */
    private val uploadedFlags = HashMap<String, Boolean>()
    /**
     * S3 link stored for each finished upload, keyed by field id.
     */
    private val uploadedLinks = HashMap<String, String>()
    /**
     * The label, image and field id of the field that opened a picker. They carry that field
     * across to onActivityResult, which writes the picked file's name and URI back into the field.
     */
    private var pendingFieldLabel: TextView? = null
    private var pendingFieldImageView: ImageView? = null
    private var pendingFieldId: String? = null
    private var mapContainer: View? = null
    private var containerView: View? = null
    private var overlay: View? = null
    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var finish: TextView? = null
    private var nextContainer: RelativeLayout? = null
    private var previousContainer: RelativeLayout? = null

    /**
     * Read from the "post_login" argument. It decides whether a successful save opens the main
     * screen or goes back.
     */
    private var postLogin = false
    /**
     * Home location to save. It is filled from the stored home location or from the place picker,
     * and saving sends it as lat/lng/address.
     */
    private var selectedPlace: Place? = null

    /**
     * True while an image is being picked for a photo field rather than for the profile photo. It
     * routes the camera, gallery and crop results, and it is cleared once a crop finishes or
     * fails.
     */
    private var pickingFieldImage = false

    override fun getLayoutId() = R.layout.edit_profile

    /**
     * Reads the arguments and the current user up front. Both non-null assertions throw if the
     * fragment was created without arguments or with nobody signed in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postLogin = arguments!!.getBoolean("post_login")
        app = level.getAppStore(activity!!).getApp()
        currentUser = userService.currentUser!!
        dateOfBirth = currentUser.getDateOfBirth()

    }

    /**
     * Looks up every view the other methods use and keeps them in fields. It must run before
     * refresh, initViews and setupViews, which dereference these fields with !!.
     */
    override fun loadData() {

        // Looked up, but not kept or used here.
        val defaultFieldsScroll = view!!.findViewById<NestedScrollView>(R.id.default_profile_fields)
        containerView = view!!.findViewById(R.id.container)
        profileContainer = view!!.findViewById(R.id.profile_container)
        overlay = view!!.findViewById(R.id.overlay)
        bottomSheet = view!!.findViewById(R.id.bottomsheet)
        profileImage = view!!.findViewById(R.id.profile_image)
        firstNameLabel = view!!.findViewById(R.id.first_name_label)
        statusLabel = view!!.findViewById(R.id.status_label)
        lastNameLabel = view!!.findViewById(R.id.last_name_label)
        phoneLabel = view!!.findViewById(R.id.phone_label)
        companyLabel = view!!.findViewById(R.id.company_label)
        designationLabel = view!!.findViewById(R.id.designation_label)
        aboutMeLabel = view!!.findViewById(R.id.about_me_label)
        dobLabel = view!!.findViewById(R.id.dob_label)
        regionsLabel = view!!.findViewById(R.id.regions_label)
        lastNameStar = view!!.findViewById(R.id.last_name_star)
        phoneStar = view!!.findViewById(R.id.phone_star)
        companyStar = view!!.findViewById(R.id.company_star)
        designationStar = view!!.findViewById(R.id.designation_star)
        statusStar = view!!.findViewById(R.id.status_star)
        aboutMeStar = view!!.findViewById(R.id.about_me_star)
        dobStar = view!!.findViewById(R.id.dob_star)
        regionsStar = view!!.findViewById(R.id.regions_star)
        firstNameEdit = view!!.findViewById(R.id.first_name_edit)
        lastNameEdit = view!!.findViewById(R.id.last_name_edit)
        phoneEdit = view!!.findViewById(R.id.phone_edit)
        statusEdit = view!!.findViewById(R.id.status_edit)
        aboutMeEdit = view!!.findViewById(R.id.about_me_edit)
        companyEdit = view!!.findViewById(R.id.company_edit)
        designationEdit = view!!.findViewById(R.id.designation_edit)
        dobEdit = view!!.findViewById(R.id.dob_edit)
        regionsEdit = view!!.findViewById(R.id.regions_edit)
        defaultFieldsContainer = view!!.findViewById(R.id.default_fields)
        val aboutMeContainer = view!!.findViewById<View>(R.id.about_me_container)
        val statusContainer = view!!.findViewById<View>(R.id.status_container)
        val statusDivider = view!!.findViewById<View>(R.id.status_divider)
        profileCard = view!!.findViewById(R.id.profile_card)
        statusCard = view!!.findViewById(R.id.status_card)
        firstNameCard = view!!.findViewById(R.id.first_name_card)
        lastNameCard = view!!.findViewById(R.id.last_name_card)
        phoneCard = view!!.findViewById(R.id.phone_card)
        companyCard = view!!.findViewById(R.id.company_card)
        designationCard = view!!.findViewById(R.id.designation_card)
        aboutMeCard = view!!.findViewById(R.id.about_me_card)
        dobCard = view!!.findViewById(R.id.dob_card)
        regionsCard = view!!.findViewById(R.id.regions_card)
        homeLocationCard = view!!.findViewById(R.id.home_location_card)
        selectLocationAddress = view!!.findViewById(R.id.home_location_address)
        homeLocationProgress = view!!.findViewById(R.id.home_location_progress_wheel)
        mapContainer = view!!.findViewById(R.id.map_container)
        locationLabel = view!!.findViewById(R.id.home_location_label)
        homeLocationStar = view!!.findViewById(R.id.home_location_star)


        val childFragmentManager = this.childFragmentManager
        // Reuses a map fragment already attached to map_container, for example one restored after
        // recreation, so a second one is not stacked on top.
        mapFragment = childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.map_container, mapFragment!!)
            // commitAllowingStateLoss lets the commit go through even if the host's state has
            // already been saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss()
        }

        nextButton = view!!.findViewById(R.id.next)
        previousButton = view!!.findViewById(R.id.previous)
        previousContainer = view!!.findViewById(R.id.previous_container)
        nextContainer = view!!.findViewById(R.id.next_container)
        finish = view!!.findViewById(R.id.finish)
    }

    override fun onProgressHidden() {

    }

    /**
     * Applies theme colours, localized labels and tinted arrow icons. It only changes appearance
     * and does not touch field values.
     */
    override fun refresh() {
        themer.applyBackground(containerView!!)
        themer.styleCard(
            profileContainer!!,
            listOf(
                firstNameLabel,
                lastNameLabel,
                phoneLabel,
                statusLabel,
                aboutMeLabel,
                designationLabel,
                companyLabel,
                dobLabel,
                regionsLabel,
                locationLabel
            ),
            ArrayList()
        )
        // The profile photo card gets the light background rather than the card style given to the
        // container around it.
        profileCard!!.setBackgroundColor(themer.lightBackgroundColor)
        themer.styleInputs(
            listOf(
                firstNameEdit,
                lastNameEdit,
                phoneEdit,
                statusEdit,
                aboutMeEdit,
                designationEdit,
                companyEdit,
                dobEdit,
                regionsEdit,
                selectLocationAddress
            )
        )
        statusLabel!!.text = localiser.getString("edit_profile.labels.status")

        firstNameLabel!!.text = localiser.getString("edit_profile.labels.first_name")
        lastNameLabel!!.text = localiser.getString("edit_profile.labels.last_name")
        phoneLabel!!.text = localiser.getString("edit_profile.labels.phone")
        designationLabel!!.text = localiser.getString("edit_profile.labels.designation")
        aboutMeLabel!!.text = localiser.getString("edit_profile.labels.about_me")
        companyLabel!!.text = localiser.getString("edit_profile.labels.company")
        dobLabel!!.text = localiser.getString("edit_profile.labels.date_of_birth")
        regionsLabel!!.text = localiser.getString("edit_profile.labels.locations")
        // The " >" suffix marks the home-location label as tappable; the tap opens the place
        // picker.
        locationLabel!!.text = localiser.getString("edit_profile.labels.select_location") + " >"

        selectLocationAddress!!.hint = localiser.getString("edit_profile.labels.address_placeholder")
        themer.styleBackButton(previousContainer!!)

        // Styles the Next button container together with the finish text, which updateNavigation
        // switches between "next" and "save".
        themer.styleNextButton(nextContainer!!, Arrays.asList(finish!!), ArrayList())

        // Both arrows are tinted at runtime from the drawables, so they follow the theme's
        // tertiary text colour.
        nextButton!!.setImageBitmap(
            ImageUtils.loadTintedBitmap(
                activity!!,
                R.drawable.circled_right,
                themer.tertiaryTextColor
            )
        )
        previousButton!!.setImageBitmap(
            ImageUtils.loadTintedBitmap(
                activity!!,
                R.drawable.circled_left,
                themer.tertiaryTextColor
            )
        )

    }


    /**
     * Fills the inputs from the user and builds the extra field views before the progress wheel is
     * hidden, so the page appears already filled.
     */
    override fun initViews() {
        populateFromUser()
        hideProgressWheel()
    }

    /**
     * Wires the input listeners and the paging buttons. It relies on initViews having filled the
     * views and on loadData having found them.
     */
    override fun setupViews() {
        profileImage!!.setOnClickListener {
            showPhotoPickerSheet()
        }
        // The dialog opens on the stored date of birth, or on today if none is stored. A confirmed
        // date updates only dateOfBirth and the displayed text.
        dobEdit!!.setOnClickListener { v ->
            var date = currentUser.dateOfBirth
            if (date == null) {
                date = Date()
            }

            // java.util.Date counts years from 1900 and months from 0, like the picker's month. So
            // the year is shifted by 1900 in each direction and the month is passed through
            // unchanged.
            DatePickerDialog(
                activity!!,
                DatePickerDialog.OnDateSetListener { view, year, month, day ->
                    val date = Date(year - 1900, month, day)
                    dateOfBirth = date
                    dobEdit!!.text = DateUtil.formatToDisplayDate(dateOfBirth)
                }, date.year + 1900, date.month, date.date
            ).show()
        }
        // Shows the current date of birth, or a localized placeholder when none is set.
        if (dateOfBirth != null) {
            dobEdit!!.text = DateUtil.formatToDisplayDate(dateOfBirth)
        } else
            dobEdit!!.text = localiser.getString("edit_profile.labels.dob_placeholder")
        val locationAdapter = ArrayAdapter<String>(
            activity!!,
            android.R.layout.simple_spinner_item
        )
        for (location in app!!.locations) {
            locationAdapter.add(location.title)
        }
        // One flag per app location, in the same order as app.locations and the adapter. A
        // location is ticked when the user's saved locations contain it, so the order of the flags
        // must match the adapter rows.
        val zs = BooleanArray(app!!.locations.size)

        for (i in 0 until app!!.locations.size) {
            zs[i] = currentUser.locations.contains(app!!.locations[i])
        }
        // Multi-select spinner over the location titles. Its selection array is read back by index
        // in validateFields and saveProfile.
        regionsEdit!!.setOptions(
            locationAdapter,
            false,
            SpinnerPrompt
        )
        regionsEdit!!.setSelected(zs)

        homeLocationCard!!.setOnClickListener {
            openPlacePicker()
        }

        // A stored home location is shown only when both lat and lng are present. It is wrapped as
        // a Place so the map preview and the save path treat it like a picked place.
        val placeItem = currentUser.homeLocation
        if (placeItem != null) {
            if (placeItem.lat != null && placeItem.lng != null) {
                selectedPlace = PlaceResult(placeItem)
                selectLocationAddress!!.setText(placeItem.address)

                showSelectedPlace(selectedPlace!!)
                selectLocationAddress!!.visibility = View.VISIBLE
            }
        }


        // Next validates only the current page. Example with two visible groups: there are three
        // pages, indices 0..2. A tap on pages 0 and 1 moves forward, and a tap on page 2 submits.
        nextContainer!!.setOnClickListener {
            val groups = app!!.visibleFieldGroups

            val numItems = groups.size + 1; //Header
            var isSubmit = (currentItemIndex == numItems - 1);
            // Page 0 checks the built-in fields and then the ungrouped extra fields. The builder
            // is a throwaway, because only the invalid/valid result matters here. Each validator
            // returns true on failure, so true stops navigation.
            if (currentItemIndex == 0) {
                if (validateFields()) return@setOnClickListener
                if (validateFieldValues(JsonObjectBuilder())) return@setOnClickListener
            } else {
                // Page k validates group k - 1, the same index mapping that updateGroupVisibility
                // uses.
                var currentGroup = groups[this.currentItemIndex - 1] as FormItem
                if (validateFieldGroupValues(JsonObjectBuilder(), currentGroup)) return@setOnClickListener
            }

            // The save callback is empty because saveProfile itself shows the errors and the
            // success messages.
            if (isSubmit) {
                saveProfile(object : ResultCallback<Any> {
                    override fun onError(errors: List<String>?) {}

                    override fun onSuccess(data: Any) {}
                })
            } else {
                // The page moves only after the current page passed validation.
                currentItemIndex += 1;
                updateNavigation(currentItemIndex)
            }

        }

        // Page 0 ignores the tap, so the index never goes below zero.
        previousContainer!!.setOnClickListener {
            if (currentItemIndex != 0) {
                currentItemIndex -= 1;
                updateNavigation(currentItemIndex)
            }
        }

    }

    /**
     * Shows the map preview for a place. Tapping the preview opens a maps URL with the place as
     * the destination, and the map fragment draws its marker once the map is ready.
     */
    private fun showSelectedPlace(place: Place) {

        val lat = place.getLatLng().latitude;
        val lng = place.getLatLng().longitude;
        mapContainer!!.visibility = View.VISIBLE

        mapContainer!!.setOnClickListener {
            val gmmIntentUri = Uri.parse("https://maps.google.com/maps?daddr=${lat},${lng}");

            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);

        }


        // getMapAsync calls its callback only when the map is ready, so the marker is added
        // asynchronously.
        mapFragment!!.getMapAsync(MapMarker(lat, lng));
    }

    /**
     * Redraws the paging controls for newIndex and then shows that page's views. It does not
     * change currentItemIndex; the callers do.
     */
    private fun updateNavigation(newIndex: Int) {
        val groups = app!!.visibleFieldGroups
        val numItems = groups.size + 1; //Header
        nextContainer!!.alpha = 1f
        previousContainer!!.alpha = 1f
        finish!!.text = localiser.getString("edit_profile.labels.next")

        // Previous is dimmed on the first page. Its click handler ignores taps there as well.
        if (newIndex == 0) previousContainer!!.alpha = .5f;

        if (newIndex == numItems - 1) {
            finish!!.text = localiser.getString("edit_profile.labels.save")
        }

        // Called from here so that each page change also swaps which field views are visible.
        this.updateGroupVisibility(newIndex)
    }

    /**
     * Chooses the layout by the first matching type flag, checked in this order. A field that
     * matches none of them gets the free-text layout. The view is inflated without a parent; the
     * caller adds it to the container.
     */
    private fun inflateFieldView(inflater: LayoutInflater, input: AdditionalField): View {
        if (input.isMultiSelect) {
            return inflater.inflate(R.layout.user_multi_select_field, null, false)
        } else if (input.isSingleSelect) {
            return inflater.inflate(R.layout.user_single_select_field, null, false)
        } else if (input.isRange) {
            return inflater.inflate(R.layout.user_range_field, null, false)
        } else if (input.isDate) {
            return inflater.inflate(R.layout.user_date_field, null, false)
        } else if (input.isTime) {
            // Time fields reuse the date layout, since both are a tappable text view whose id is
            // label_edit.
            return inflater.inflate(R.layout.user_date_field, null, false)
        } else if (input.isFile) {
            return inflater.inflate(R.layout.user_file_field, null, false)
        } else if (input.isPhoto) {
            return inflater.inflate(R.layout.user_photo_field, null, false)
        } else {
            return inflater.inflate(R.layout.user_free_text_field, null, false)
        }
    }

    /**
     * Hides every page's views first and then shows only those of page index, so views from the
     * previous page never stay on screen.
     */
    private fun updateGroupVisibility(index: Int) {
        profileCard!!.visibility = View.GONE
        profileContainer!!.visibility = View.GONE
        for (key in additionalFieldViewsNoGroup.keys) {
            additionalFieldViewsNoGroup[key]!!.visibility = View.GONE
        }

        for (key in userFieldGroupViews.keys) {
            userFieldGroupViews[key]!!.visibility = View.GONE
            for (view in groupFieldViews[key]!!) {
                view.visibility = View.GONE
            }
        }

        // Page 0 shows the profile card and container and the ungrouped fields. A dependent field
        // still stays hidden unless its dependency is met.
        if (index == 0) {
            profileCard!!.visibility = View.VISIBLE
            profileContainer!!.visibility = View.VISIBLE
            for (key in additionalFieldViewsNoGroup.keys) {
                additionalFieldViewsNoGroup[key]!!.visibility = if (isFieldViewShown(additionalFieldViewsNoGroup[key]!!)) View.VISIBLE else View.GONE
            }
        } else {
            // Page k shows the header and fields of group k - 1. The index counts from
            // app.visibleFieldGroups, the same list that built the headers and views.
            val additionalUserFieldGroup = app!!.visibleFieldGroups[index - 1];
            userFieldGroupViews[additionalUserFieldGroup.id]!!.visibility = View.VISIBLE
            for (view in groupFieldViews[additionalUserFieldGroup.id]!!) {
                view.visibility = if (isFieldViewShown(view)) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Decides whether a field view should be shown by finding the field that owns this exact view,
     * compared by reference.
     */
    private fun isFieldViewShown(view: View): Boolean {
        // A view that belongs to no known field is always shown.
        val field = allFields.firstOrNull { allFieldViews[it.getId()] === view } ?: return true
        // A field with no dependencies is shown; a dependent field is shown only when the current
        // single-select choices satisfy it.
        return !field.hasDependencies() || field.matchesDependencies(selectedSingleValues)
    }

    /**
     * Builds a group's header and appends it to the container. populateFromUser then appends the
     * group's field views, so each header sits directly above its fields.
     */
    private fun inflateFieldGroupView(inflater: LayoutInflater, group: FormItem) {

        val groupView = inflater.inflate(R.layout.user_field_group, null, false)
        userFieldGroupViews[group.id] = groupView
        // Marked expanded when built. The expand icon and the filled count are hidden below, so
        // the header cannot be toggled here.
        groupExpanded[group.id] = true
        val groupName = groupView.findViewById<TextView>(R.id.group_name);
        val groupFilled = groupView.findViewById<TextView>(R.id.group_filled);
        val star = groupView.findViewById<TextView>(R.id.star);
        star.visibility = View.GONE;
        val expandCollapseIcon = groupView.findViewById<ImageView>(R.id.exapand_collapse_icon);
        groupName.setTextColor(themer.lightTextColor)
        groupFilled.setTextColor(themer.lightTextColor)
        groupName.text = group.name

        defaultFieldsContainer!!.addView(groupView)

        expandCollapseIcon.visibility = View.GONE

        groupFilled.visibility = View.GONE

        // The header's star shows when any mandatory field of the group has no stored value. It
        // reflects the user's saved data when the header is built and is not updated while
        // editing.
        val hasMissingRequired = hasMissingRequiredField(group.primaryFields)

        if (hasMissingRequired) {
            star.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true as soon as a mandatory field has an empty stored value for the current user. An
     * empty list returns false.
     */
    private fun hasMissingRequiredField(fields: AdditionalFieldList): Boolean {
        for (field in fields) {
            if (!StringUtils.isNotEmpty(currentUser.getAdditionalField(field.id)) && field.isMandatory) return true;
        }

        return false;
    }


    /**
     * Fills one extra field view from the stored string value and wires its editor. The encoding
     * of value depends on the type: a comma-joined list of option ids, an option id, a number, a
     * date, a 24-hour time, or a file path or URL. The validators below read the same encodings
     * back.
     */
    private fun bindFieldView(
        additionalUserFields: AdditionalFieldList,
        position: Int,
        view: View,
        value: String
    ) {
        // The field is fetched by position from the list passed in, so position must index that
        // same list.
        val field = additionalUserFields[position] as AdditionalField

        val label = view.findViewById<TextView>(R.id.label)
        val container = view.findViewById<RelativeLayout>(R.id.user_field_container)
        themer.styleCard(view, listOf(label), ArrayList())
        label.setText(field.getName())



        // Optional fields hide their star with INVISIBLE, which keeps the label layout aligned.
        if (!field.isMandatory) {
            val star = view.findViewById<View>(R.id.star)
            star.visibility = View.INVISIBLE
        }

        // Multi-select: shows the option names and ticks the options whose ids appear in the
        // comma-separated value.
        if (field.isMultiSelect) {
            val edit = view.findViewById<MultiSpinner>(R.id.label_edit)
            val labelAdapter = ArrayAdapter<String>(
                activity!!,
                android.R.layout.simple_spinner_item
            )
            for (option in field.getOptions()) {
                labelAdapter.add(option.name)
            }

            // The flags array is indexed like the options and adapter rows; validateFieldValues
            // later reads it by the same index.
            val zs = BooleanArray(field.getOptions().size)

            // Example: value "a,c" with options a, b, c gives [true, false, true]. An empty value
            // splits to [""], and dropLastWhile then removes it, so nothing is ticked.
            val splitString = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val valuesList = Arrays.asList(*splitString)

            val splitString1 = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The flags are set only when the split gives at least one id. Otherwise all options
            // stay unticked.
            if (splitString1.size > 0) {
                for (i in 0 until field.getOptions().size) {
                    zs[i] = valuesList.contains(field.getOptions()[i].getId())
                }
            }

            edit.setOptions(
                labelAdapter,
                false,
                MultiSelectListener(field)
            )
            edit.setSelected(zs)

            themer.styleInputs(Arrays.asList<TextView>(edit))

        } else if (field.isSingleSelect) {
            val edit = view.findViewById<SingleSpinner>(R.id.label_edit)
            val labelAdapter = ArrayAdapter<String>(
                activity!!,
                android.R.layout.simple_spinner_item
            )
            for (option in field.getOptions()) {
                labelAdapter.add(option.name)
            }
            // Single-select: each choice records the option id in selectedSingleValues and then
            // recomputes the visibility of the fields that depend on this one.
            edit.setItems(labelAdapter, object : SingleSpinner.OnItemSelectedListener {
                override fun onItemSelected(position: Int) {
                    val option = field.getOptions()[position]
                    var value = option.getId()
                    selectedSingleValues[field.getId()] = value
                    refreshFieldVisibility(field)
                }
            })
            // Preselects the option whose id equals the stored value and records it, without
            // firing the listener. Dependents are refreshed later, when populateFromUser calls
            // refreshAllFieldVisibility.
            if (StringUtils.isNotEmpty(value)) {
                for (i in 0 until field.getOptions().size) {
                    val option = field.getOptions()[i]
                    val optionValue = option.getId()
                    if (value == optionValue) {
                        selectedSingleValues[field.getId()] = optionValue
                        edit.setSelected(Integer.valueOf(i))
                        break
                    }
                }
            }

            themer.styleInputs(Arrays.asList<TextView>(edit as TextView))

        } else if (field.isRange) {
            // Range: the slider position counts from configMin. Example: with min 1 and max 5
            // there are 5 ticks, a stored "3" becomes position round(3.0) - 1 = 2, and saving
            // turns position 2 back into "3".
            val edit = view.findViewById<DiscreteSlider>(R.id.label_edit)
            edit.setBackdropFillColor(ImageUtils.withAlpha(themer.primaryTextColor, 1.0f))
            edit.setBackdropStrokeColor(ImageUtils.withAlpha(themer.primaryTextColor, 1.0f))
            val res = resources
            val activity = activity!!
            val thumb = ImageUtils.loadBitmap(resources, R.drawable.default_thumb)
            val recolored = ImageUtils.tint(activity, thumb, themer.accentColor)
            edit.setThumb(BitmapDrawable(res, recolored))

            if (StringUtils.isNotEmpty(value)) {
                // The stored value is parsed as a float and rounded, so "3.6" gives 4. A
                // non-numeric value throws here.
                edit.setPosition(Math.round(java.lang.Float.parseFloat(value)) - field.getConfigMin())
            }
            // max - min + 1 ticks, one for each whole number in the inclusive range.
            edit.setTickMarkCount(field.getConfigMax() - field.getConfigMin() + 1)
            edit.setOnDiscreteSliderChangeListener(SliderChangeListener(edit))

        } else if (field.isDate) {
            // Date: shows the stored date in display format, or the "Select Date" placeholder. The
            // validators compare the text with this same placeholder string.
            val textView = view.findViewById<TextView>(R.id.label_edit)
            themer.styleInputs(Arrays.asList<TextView>(textView))

            // Tries the display format and then the year-month-date format; a later parse that
            // succeeds overrides an earlier one. Each failed parse is sent to Sentry. If neither
            // works, the placeholder is shown.
            if (StringUtils.isNotEmpty(value)) {
                var date: Date? = null
                try {
                    date = DateUtil.parseFromDisplayDate(value)
                } catch (e: Exception) {
                    Sentry.capture(e)
                }

                try {
                    date = DateUtil.parseFromYearMonthDate(value)
                } catch (e: Exception) {
                    Sentry.capture(e)
                }

                if (date != null) {
                    textView.text = DateUtil.formatToDisplayDate(date)
                } else
                    textView.text = "Select Date"
            } else
                textView.text = "Select Date"
            // The picker opens on the stored value when it parses as year-month-date, and on today
            // otherwise. A confirmed date updates only the displayed text, which validation parses
            // back.
            textView.setOnClickListener { v ->
                var dateObj = Date()
                try {
                    if (StringUtils.isNotEmpty(value)) {
                        dateObj = DateUtil.parseFromYearMonthDate(value)
                    }
                } catch (e: Exception) {
                    Sentry.capture(e)
                }

                DatePickerDialog(
                    activity!!,
                    DatePickerDialog.OnDateSetListener { picker, year, month, day ->
                        val date = Date(year - 1900, month, day)
                        textView.text = DateUtil.formatToDisplayDate(date)
                    }, dateObj.year + 1900, dateObj.month, dateObj.date
                ).show()
            }
        } else if (field.isTime) {
            // Time: the stored value is in 24-hour form and is shown in display form, or as the
            // "Select Time" placeholder. The parse here has no try/catch, unlike the one in the
            // click handler below.
            val textView = view.findViewById<TextView>(R.id.label_edit)
            themer.styleInputs(Arrays.asList<TextView>(textView))

            // A stored value that does not parse as a 24-hour time throws here, while the view is
            // being bound.
            if (StringUtils.isNotEmpty(value)) {
                textView.text = DateUtil.formatToDisplayTime(DateUtil.parseFrom24HrTime(value))
            } else
                textView.text = "Select Time"
            textView.setOnClickListener { v ->
                var dateObj = Date()
                try {
                    if (StringUtils.isNotEmpty(value)) {
                        dateObj = DateUtil.parseFrom24HrTime(value)
                    }
                } catch (e: Exception) {
                    Sentry.capture(e)
                }

                // Only the picked hour and minute are taken from this Date when it is formatted.
                // The dialog starts from the stored time, or from the current time.
                TimePickerDialog(activity, TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                    val date = Date(2018, 10, 10, hour, minute)
                    textView.text = DateUtil.formatToDisplayTime(date)
                }, dateObj.hours, dateObj.minutes, false).show()
            }
        } else if (field.isFile) {
            // File: the label shows the last path segment of the stored value, or the "Tap to
            // select file" placeholder. Validation treats that placeholder string as meaning
            // nothing is selected.
            val edit = view.findViewById<TextView>(R.id.label_edit)
            themer.styleCard(
                view, Arrays.asList<TextView>(edit), ArrayList()
            );

            if (StringUtils.isEmpty(value)) {
                edit.text = "Tap to select file"
            } else {
                // Example: "docs/x/report.pdf" is shown as "report.pdf". A value ending in "/"
                // still gives its last non-empty segment, because trailing empty parts are
                // dropped.
                val valueSplit = value.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                edit.setText(valueSplit[valueSplit.size - 1])
            }

            // Non-editable fields drop their key listener and take the light background. The click
            // listener set below is still attached.
            if (!field.isUserEditable()) {
                edit.keyListener = null
                edit.setBackgroundColor(themer.lightBackgroundColor)
                container.setBackgroundColor(themer.lightBackgroundColor)
            }

            // Remembers which field opened the picker, so the 1014 result in onActivityResult can
            // write the chosen file's name and URI back to it.
            edit.setOnClickListener {
                pendingFieldId = field.getId()
                pendingFieldLabel = edit
                openFilePicker(1014, "*/*")
            }
        } else if (field.isPhoto) {
            // Photo: like a file field, with a thumbnail of the stored image that stays invisible
            // until there is a value.
            val edit = view.findViewById<TextView>(R.id.label_edit)
            val image = view.findViewById<ImageView>(R.id.image)

            themer.styleCard(
                view, Arrays.asList<TextView>(edit), ArrayList()
            );

            if (StringUtils.isEmpty(value)) {
                edit.setText("Tap to select image")
                image.visibility = View.INVISIBLE
            } else {
                val valueSplit = value.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                edit.setText(valueSplit[valueSplit.size - 1])
                image.visibility = View.VISIBLE

                // Picasso loads the stored value as an image URI into the thumbnail
                // asynchronously.
                Picasso.get().load(value).into(image)
            }

            if (!field.isUserEditable()) {
                edit.keyListener = null
                edit.setBackgroundColor(themer.lightBackgroundColor)
                container.setBackgroundColor(themer.lightBackgroundColor)
            }

            // Routes the next camera or gallery result to this field rather than the profile
            // photo. The pending fields are read when the crop result (69) arrives.
            edit.setOnClickListener {
                pendingFieldId = field.getId()
                pendingFieldLabel = edit
                pendingFieldImageView = image
                pickingFieldImage = true
                showPhotoPickerSheet()
            }
        } else {
            // Free text: any field type not matched above is edited as plain text.
            val edit = view.findViewById<EditText>(R.id.label_edit)

            themer.styleInputs(Arrays.asList<TextView>(edit as TextView))
            edit.setText(value)

            // Read-only text fields lose their key listener, which stops typing, and are shown on
            // the light background.
            if (!field.isUserEditable()) {
                edit.keyListener = null
                edit.setBackgroundColor(themer.lightBackgroundColor)
                container.setBackgroundColor(themer.lightBackgroundColor)
            }
        }

    }

    /**
     * Shows or hides every field that depends on triggerField, using the current single-select
     * choices. Fields that do not depend on it are left untouched.
     */
    private fun refreshFieldVisibility(triggerField: AdditionalField) {
        for (field in allFields) {
            // dependsOn decides whether a field is affected; matchesDependencies then checks it
            // against all of the recorded choices, not only the trigger's.
            if (field.dependsOn(triggerField)) {
                val fieldView = allFieldViews[field.getId()]
                if (field.matchesDependencies(selectedSingleValues)) {
                    fieldView!!.setVisibility(View.VISIBLE)
                } else {
                    fieldView!!.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Runs the dependency check with every field as the trigger, so each dependent field is
     * evaluated against the choices seeded during binding.
     */
    private fun refreshAllFieldVisibility() {
        for (allField in allFields) {
            refreshFieldVisibility(allField)
        }
    }

    /**
     * Copies the user's values into the built-in inputs and applies the app's default-field
     * config. It then builds, binds and appends the views of the ungrouped fields and then of each
     * group, and opens page 0. Call it once: it appends views and list entries without clearing
     * them first.
     */
    private fun populateFromUser() {

        val user = currentUser

        firstNameEdit!!.setText(user.getFirstName())
        lastNameEdit!!.setText(user.getLastName())
        statusEdit!!.setText(user.getStatus())
        aboutMeEdit!!.setText(user.getAbout())
        companyEdit!!.setText(user.getCompany())
        phoneEdit!!.setText(user.getPhone())
        designationEdit!!.setText(user.getDesignation())

        // Every built-in card starts hidden; the loop below shows only those the app config lists
        // as visible.
        statusCard!!.visibility = View.GONE
        profileCard!!.visibility = View.GONE
        firstNameCard!!.visibility = View.GONE
        lastNameCard!!.visibility = View.GONE
        phoneCard!!.visibility = View.GONE
        companyCard!!.visibility = View.GONE
        designationCard!!.visibility = View.GONE
        aboutMeCard!!.visibility = View.GONE
        dobCard!!.visibility = View.GONE
        regionsCard!!.visibility = View.GONE
        homeLocationCard!!.visibility = View.GONE

        // Each configured default field can show its required star, make its card visible, and
        // lock its input with the light background when it is not user-editable.
        for (item in app!!.defaultUserFields) {

            if (item.isPhone) {
                if (item.isMandatory) {
                    phoneStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) phoneCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    phoneEdit!!.keyListener = null
                    phoneEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    phoneCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isDateOfBirth) {
                if (item.isMandatory) {
                    dobStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) dobCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    dobEdit!!.keyListener = null
                    dobEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    dobCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isDesignation) {
                if (item.isMandatory) {
                    designationStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) designationCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    designationEdit!!.keyListener = null
                    designationEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    designationCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isFirstName) {
                if (item.isVisible) firstNameCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    firstNameEdit!!.keyListener = null
                    firstNameEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    firstNameCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isLastName) {
                if (item.isMandatory) {
                    lastNameStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) lastNameCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    lastNameEdit!!.keyListener = null
                    lastNameEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    lastNameCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isCompany) {
                if (item.isMandatory) {
                    companyStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) companyCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    companyEdit!!.keyListener = null
                    companyEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    companyCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isStatus) {
                if (item.isMandatory) {
                    statusStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) statusCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    statusEdit!!.keyListener = null
                    statusEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    statusCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isAbout) {
                if (item.isMandatory) {
                    aboutMeStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) aboutMeCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    aboutMeEdit!!.keyListener = null
                    aboutMeEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    aboutMeCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            if (item.isLocationIds) {
                if (item.isMandatory) {
                    regionsStar!!.visibility = View.VISIBLE
                }
                if (item.isVisible) regionsCard!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    regionsEdit!!.keyListener = null
                    regionsEdit!!.setBackgroundColor(themer.lightBackgroundColor)
                    regionsCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            // For home location, the lock removes the label's key listener and greys the card. The
            // card's click listener, which opens the place picker, stays in place.
            if (item.isHomeLocation) {

                if (item.isVisible) homeLocationCard!!.visibility = View.VISIBLE
                if (item.isMandatory) homeLocationStar!!.visibility = View.VISIBLE
                if (!item.isUserEditable) {
                    locationLabel!!.keyListener = null
                    homeLocationCard!!.setBackgroundColor(themer.lightBackgroundColor)
                }
            }

            // The profile photo card is shown only when the profile-photo field is configured and
            // visible.
            if (item.isProfilePhoto && item.isVisible) {
                profileCard!!.visibility = View.VISIBLE
            }

        }

        // Shows the stored photo URL, or a bundled camera placeholder when the user has none.
        if (StringUtils.isNotEmpty(user.getPhotoUrl())) {

            Picasso.get().load(user.getPhotoUrl()).into(profileImage)
        } else {
            Picasso.get().load(R.drawable.profile_with_camera).into(profileImage)
        }

        val inflater = LayoutInflater.from(activity)

        // Ungrouped fields: each view is bound to the user's stored value and registered in both
        // view maps before it is appended to the container.
        val additionalUserFields = app!!.getUserFields()
        if (!additionalUserFields.isEmpty()) {
            for (i in 0 until additionalUserFields.size) {
                val field = additionalUserFields[i] as AdditionalField
                val fieldValue = user.getAdditionalField(field.getId())
                val fieldView = inflateFieldView(inflater, field);
                bindFieldView(additionalUserFields, i, fieldView, fieldValue)
                // Ungrouped views are also kept in their own map, so page 0 can show exactly
                // these.
                additionalFieldViewsNoGroup.put(field.getId(), fieldView)
                allFieldViews[field.getId()] = fieldView;
                defaultFieldsContainer!!.addView(fieldView)
                allFields.add(field)
            }
        }

        // Each visible group appends its header and then its fields, and registers the field views
        // under the group id for paging.
        val groups = app!!.visibleFieldGroups
        if (!groups.isEmpty()) {
            for (additionalFieldGroup in groups) {
                // The header is appended first, so it sits above the fields added in the loop
                // below.
                inflateFieldGroupView(inflater, additionalFieldGroup)

                val fields = additionalFieldGroup.primaryFields

                val groupFieldViews = ArrayList<View>()

                for (i in 0 until fields.size) {
                    val field = fields[i] as AdditionalField
                    val fieldView = inflateFieldView(inflater, field);
                    val fieldValue = user.getAdditionalField(field.getId())
                    bindFieldView(fields, i, fieldView, fieldValue)
                    groupFieldViews.add(fieldView)
                    defaultFieldsContainer!!.addView(fieldView)
                    allFields.add(field)
                    allFieldViews[field.getId()] = fieldView;
                }
                // The local list shadows the property of the same name, so this.groupFieldViews is
                // needed to store it.
                this.groupFieldViews[additionalFieldGroup.id] = groupFieldViews
            }
        }

        // Opens page 0, which also hides every group's views.
        updateNavigation(0)
        // Runs after all bindings, so the single-select values recorded while binding decide the
        // initial visibility of dependent fields.
        refreshAllFieldVisibility()


    }

    /**
     * Opens the bottom sheet menu with gallery and camera entries. It serves both the profile
     * photo and photo fields; pickingFieldImage tells them apart.
     */
    private fun showPhotoPickerSheet() {
        val activity = this.activity!!

        val menuSheetView = MenuSheetView(
            activity,
            MenuSheetView.MenuType.LIST,
            localiser.getString("profile.labels.new_profile_pic"),
            object : MenuSheetView.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    if (bottomSheet!!.isSheetShowing()) {
                        bottomSheet!!.dismissSheet()
                    }
                    // Gallery opens the document picker for images under request code 1001, after
                    // the storage permission is granted.
                    if (item.itemId == R.id.from_gallery) {
                        openFilePicker(1001, "image/*")
                    } else if (item.itemId == R.id.take_photo) {
                        // The camera is started only after CAMERA permission is granted. If it is
                        // denied, nothing happens, because only onPermissionGranted is overridden.
                        Dexter.withActivity(this@EditProfileFragment.activity)
                            .withPermission(Manifest.permission.CAMERA)
                            .withListener(object : BasePermissionListener() {
                                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                    takeProfilePhoto()
                                }
                            }).check()
                    }

                    return true
                }
            })
        // The menu titles are replaced with localized strings after the menu is inflated.
        menuSheetView.inflateMenu(R.menu.pick_image)
        val menu = menuSheetView.getMenu()
        val galleryItem = menu.findItem(R.id.from_gallery)
        val cameraItem = menu.findItem(R.id.take_photo)
        galleryItem.title = localiser.getString("timeline.labels.from_gallery")
        cameraItem.title = localiser.getString("timeline.labels.take_photo")
        bottomSheet!!.showWithSheetView(menuSheetView)
    }

    /**
     * Creates an empty output file and starts the camera app writing to it under request code
     * 1000. The file is stored as the profile photo or the field photo according to
     * pickingFieldImage.
     */
    private fun takeProfilePhoto() {
        val dir: File
        try {
            dir = FileUtils.getImageDirectory(activity, level)
        } catch (e: IOException) {
            ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            return
        }

        // The camera app writes its full image into this file through EXTRA_OUTPUT. The 1000
        // result then crops it in place.
        val outputFile = createImageFile(dir)

        // Picks the slot that the 1000 handler will read back from, using the same flag.
        if (!pickingFieldImage) {
            profilePhotoFile = outputFile
        } else {
            additionalPhotoFile = outputFile
        }

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val builder = IntentBuilder(intent)
        builder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile))
        builder.apply()
        // Result code 1000 is handled in onActivityResult.
        startActivityForResult(intent, 1000)

    }

    /**
     * Progress wheel shown while the place picker is open. It is hidden again when the 1003 result
     * arrives.
     */
    private var homeLocationProgress: ProgressBar? = null

    /**
     * Asks for fine location and then opens the Play services place picker under request code
     * 1003. The two Play services exceptions each show a toast and leave the progress wheel
     * visible.
     */
    fun openPlacePicker() {

        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : BasePermissionListener() {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    val builder = PlacePicker.IntentBuilder()

                    try {
                        // Made visible before the launch; onActivityResult hides it for every 1003
                        // result.
                        homeLocationProgress!!.visibility = View.VISIBLE
                        startActivityForResult(
                            builder.build(activity!!),
                            1003
                        )
                    } catch (e: GooglePlayServicesRepairableException) {
                        ToastUtil.showToast(activity, "Repair google play services")
                    } catch (e: GooglePlayServicesNotAvailableException) {
                        ToastUtil.showToast(activity, "Google play services not present")
                    }

                }
            }).check()
    }


    /**
     * Dispatches results by request code. Camera (1000) and gallery (1001) results go on to the
     * crop screen, whose result (69) finally applies the image. Place (1003) and file (1014)
     * results are applied directly. Nothing is done once the fragment is detached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isAttached())
            return  // Handle scenario where fragment is no longer available

        // Place picker result: on success it stores the place, shows its address and map preview,
        // and focuses the address field so the user can edit it.
        if (requestCode == 1003) {
            homeLocationProgress!!.visibility = View.GONE

            if (resultCode == Activity.RESULT_OK) {
                // data is asserted non-null here on RESULT_OK.
                val selectedPlace = PlacePicker.getPlace(activity!!, data!!)


                selectLocationAddress!!.setText(selectedPlace.getAddress())
                selectLocationAddress!!.visibility = View.VISIBLE

                showSelectedPlace(selectedPlace)
                this.selectedPlace = selectedPlace;
                selectLocationAddress!!.requestFocus()

            } else {
                ToastUtil.showToast(activity, "Error setting place")
            }
            return
        }

        // 69 is the request code the crop screen started below reports back under. The cropped
        // image becomes the profile image or the pending photo field's image.
        if (requestCode == 69) {
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = UCrop.getOutput(data!!)


                // For the profile photo, only the preview changes. The file being uploaded is
                // profilePhotoFile, which the crop overwrote in place.
                if (!pickingFieldImage) {
                    profileImage!!.setImageURI(resultUri)
                } else {
                    // For a photo field, the crop URI goes into selectedFileUris for upload, the
                    // label shows its file name, and the pending field is released.
                    if (pendingFieldId != null && pendingFieldImageView != null) {
                        selectedFileUris[pendingFieldId!!] = resultUri!!
                        pendingFieldLabel!!.text = FileUtils.getFileName(activity!!.contentResolver, resultUri)
                        pendingFieldImageView!!.visibility = View.VISIBLE
                        pendingFieldImageView!!.setImageURI(resultUri)
                        pendingFieldId = null
                        pendingFieldImageView = null
                    } else {
                        ToastUtil.showToast(
                            activity,
                            localiser.getString("global.message.image_setting_failure")
                        )
                    }
                    // Cleared after every field crop result, so later picks go back to the profile
                    // photo by default.
                    pickingFieldImage = false
                }

            } else {
                pickingFieldImage = false
                ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            }
            return
        }



        // Gallery result: the picked image is decoded, copied into a new file in the app's image
        // directory, and then cropped square in place.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val imageUri = data.data
                try {

                    // Decodes the whole image into memory. An IOException here, or from the copy,
                    // is caught below and shows the failure toast.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, imageUri)
                    // Sets profilePhotoFile or additionalPhotoFile to the copy, which the next
                    // lines read back.
                    savePhotoBitmap(bitmap)

                    val optionsUcrop = UCrop.Options()
                    optionsUcrop.setToolbarColor(themer.secondaryColor)
                    optionsUcrop.setActiveWidgetColor(themer.accentColor)
                    optionsUcrop.setStatusBarColor(themer.highlightColor)
                    optionsUcrop.setToolbarWidgetColor(themer.secondaryTextColor)

                    // The same flag that savePhotoBitmap used chooses which copy to crop.
                    val photoFile: File? = if (pickingFieldImage) additionalPhotoFile else profilePhotoFile

                    val destinationUri =
                        Uri.fromFile(File(photoFile!!.absolutePath))

                    // Source and destination are the same file, so the crop overwrites the copy.
                    // The crop result arrives under code 69.
                    val cropper = UCrop.of(
                        destinationUri,
                        destinationUri
                    )

                    // A 1:1 aspect ratio makes the crop square.
                    cropper.withAspectRatio(1f, 1f)
                    cropper.withOptions(optionsUcrop)
                    cropper.start(activity!!)
                    return;


                } catch (ex: IOException) {
                    pickingFieldImage = false
                    ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                    ex.printStackTrace()
                    return;
                }

            }
            // Reached when the picker was cancelled or returned no data. The flag is cleared so
            // the next pick goes to the profile photo.
            pickingFieldImage = false
            ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
        }

        // Camera result: crops the file that takeProfilePhoto asked the camera to write, in place,
        // under the same square options as the gallery path.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val optionsUcrop = UCrop.Options()
                    optionsUcrop.setToolbarColor(themer.secondaryColor)
                    optionsUcrop.setActiveWidgetColor(themer.accentColor)
                    optionsUcrop.setStatusBarColor(themer.highlightColor)
                    optionsUcrop.setToolbarWidgetColor(themer.secondaryTextColor)

                    // Chooses the file that takeProfilePhoto stored under the same flag.
                    val photoFile: File? = if (pickingFieldImage) additionalPhotoFile else profilePhotoFile

                    val cropper = UCrop.of(
                        Uri.fromFile(File(photoFile!!.absolutePath)),
                        Uri.fromFile(File(photoFile.absolutePath))
                    )


                    cropper.withAspectRatio(1f, 1f)
                    cropper.withOptions(optionsUcrop)
                    cropper.start(activity!!)
                    return;
                } catch (ex: Exception) {
                    pickingFieldImage = false
                    ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                    ex.printStackTrace()
                    return;
                }

            }
            // Cancelled or failed capture: the flag is cleared and a failure toast shown.
            pickingFieldImage = false
            ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))


        }

        // File picker result for a file field: the URI is recorded for upload under the pending
        // field id, and the label shows its display name.
        if (requestCode == 1014) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val fileUri = data.data
                // Without a pending field id the URI has no field to go to, so only a toast is
                // shown.
                if (pendingFieldId == null) {
                    ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }else{
                    selectedFileUris[pendingFieldId!!] = fileUri!!
                    pendingFieldLabel!!.text = FileUtils.getFileName(activity!!.contentResolver, fileUri)
                    pendingFieldId = null
                }


            } else {
                ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            }
            return
        }


    }


    /**
     * Creates an empty uniquely named .png in the given directory, creating the parent directories
     * first. An IOException is ignored, so the returned file may not exist yet.
     */
    private fun createImageFile(imageDirectory: File): File {

        // A random UUID name keeps each new photo from overwriting an earlier one.
        val outputFile = File(imageDirectory, UUID.randomUUID().toString() + ".png")

        try {
            outputFile.getParentFile().mkdirs()

            outputFile.createNewFile()
        } catch (e: IOException) {
        }

        return outputFile
    }


    /**
     * Writes the bitmap into a new uniquely named .png and stores that file as the profile photo
     * or the field photo. If the image directory cannot be obtained, it shows a toast and stores
     * nothing. It returns the bitmap it was given.
     */
    @Throws(IOException::class)
    private fun savePhotoBitmap(bitmap: Bitmap): Bitmap {
        val imageDirectory: File
        try {
            imageDirectory = FileUtils.getImageDirectory(activity, level)
        } catch (e: IOException) {
            ToastUtil.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            return bitmap
        }

        // saveBitmap may throw an IOException, which the method declares and the 1001 handler
        // catches.
        val outputFile = File(imageDirectory, UUID.randomUUID().toString() + ".png")
        FileUtils.saveBitmap(bitmap, outputFile)

        // The same flag that the 1001 handler reads back picks which file field is set.
        if (!pickingFieldImage) {
            profilePhotoFile = File(outputFile.path)
        } else {
            additionalPhotoFile = File(outputFile.path)
        }

        return bitmap
    }

    /**
     * Reads every input, validates all pages, uploads any picked files, and then sends the whole
     * profile. On failure it restores the Next button and shows a snackbar. On success it leaves
     * the screen after a one-second delay. callback gets onError(null) for any validation or save
     * failure and onSuccess(true) after a successful save.
     */
    fun saveProfile(callback: ResultCallback<Any>) {
        ImageUtils.hideKeyboard(activity)
        // Starts from the user's current extra-field values. The validators then overwrite the
        // entries of visible fields, and uploadFiles overwrites file entries with their links.
        val additionalFields = JsonObjectBuilder(currentUser.additionalFields)
        val firstName = firstNameEdit!!.text.toString()
        val lastName = lastNameEdit!!.text.toString()
        val company = companyEdit!!.text.toString()
        val designation = designationEdit!!.text.toString()
        val status = statusEdit!!.text.toString()
        val about = aboutMeEdit!!.text.toString()
        val phone = phoneEdit!!.text.toString()

        // The selected flags are indexed like app.locations, so flag i adds the id of location i.
        val locationIds = JSONArray()
        val locationsSelected = regionsEdit!!.getSelected()

        for (ii in 0 until app!!.locations.size) {
            if (locationsSelected[ii])
                locationIds.put(app!!.locations[ii].getId())
        }

        // A home location is sent only when a place is set. Its address is the edited text of the
        // address field, not the place's own address.
        var selectedLocation: JSONObject? = null
        val locationAddress = selectLocationAddress!!.text.toString()
        if (selectedPlace != null) {
            val locationJoB = JsonObjectBuilder()
            locationJoB.put("lat", selectedPlace!!.getLatLng().latitude)
            locationJoB.put("lng", selectedPlace!!.getLatLng().longitude)
            locationJoB.put("address", locationAddress)
            selectedLocation = locationJoB.build()
        }


        // Validation runs in page order: built-in fields, then ungrouped fields, then each group.
        // The first failure stops the save.
        if (validateFields()) {
            callback.onError(null)
            return
        }

        if (validateFieldValues(additionalFields)) {
            callback.onError(null)
            return
        }

        // Checks every visible group, not only the page on screen, and writes each valid value
        // into additionalFields.
        val groups = app!!.visibleFieldGroups

        if (!groups.isEmpty()) {
            for (fieldGroup in groups) {
                if (validateFieldGroupValues(additionalFields, fieldGroup)) {
                    callback.onError(null)
                    return
                }
            }
        }

        // The overlay and the disabled, dimmed Next button block a second submit while the upload
        // and the save are in progress.
        overlay!!.visibility = View.VISIBLE
        nextButton!!.setEnabled(false)
        nextButton!!.alpha = .5f

        // Copied into a val so the callbacks below capture a stable value.
        val selectedLocation2 = selectedLocation

        // The profile is sent only after all picked files have uploaded. uploadFiles calls this
        // callback once, on the first failure or when everything is done.
        uploadFiles(additionalFields, object : ResultCallback<Any> {
            override fun onError(errors: List<String>?) {
                if (activity == null || view == null) {
                    return
                }
                overlay!!.setVisibility(View.GONE)
                nextButton!!.setEnabled(true)
                nextButton!!.alpha = 1f
                Snackbar.make(view!!, localiser.getString("edit_profile.message.error"), Snackbar.LENGTH_LONG).show()
                callback.onError(null)
            }

            // By now additionalFields holds the validated values with the uploaded links in place
            // of file paths.
            override fun onSuccess(data: Any) {
                userService!!.updateProfile(
                    currentUser,
                    firstName,
                    lastName,
                    phone,
                    status,
                    company,
                    designation,
                    dateOfBirth,
                    locationIds,
                    selectedLocation2,
                    about,
                    additionalFields.build(),
                    profilePhotoFile,
                    object : ResultCallback<User> {
                        // Every callback first checks that the activity and view still exist,
                        // because the request may finish after the fragment has left the screen.
                        override fun onError(errors: List<String>?) {
                            if (activity == null || view == null) {
                                return
                            }

                            overlay!!.setVisibility(View.GONE)
                            nextButton!!.setEnabled(true)
                            nextButton!!.alpha = 1f
                            Snackbar.make(view!!, localiser.getString("edit_profile.message.error"), Snackbar.LENGTH_LONG).show()
                            callback.onError(null)
                        }

                        override fun onSuccess(data: User) {
                            if (activity == null || view == null) {
                                return
                            }

                            overlay!!.setVisibility(View.GONE)
                            ToastUtil.showLongToast(activity, localiser.getString("edit_profile.message.success"))

                            // After the first login, the post-login flag is cleared and the main
                            // screen opened in place of this one. The one-second delay lets the
                            // success toast be seen.
                            if (postLogin) {
                                // The delayed work checks the activity again and sends any
                                // IllegalStateException from navigating to Sentry instead of
                                // crashing.
                                Handler().postDelayed({
                                    if (activity != null) {
                                        try {
                                            PreferenceStore.setPostLogin(
                                                activity!!,
                                                level,
                                                false
                                            )
                                            SplashRouter.INSTANCE.navigate(
                                                SplashRouter.INSTANCE.openMain,
                                                activity!!,
                                                level
                                            )
                                            activity!!.finish()
                                        } catch (e: IllegalStateException) {
                                            Sentry.capture(e)
                                        }
                                    }
                                }, 1000)

                            } else {
                                // Otherwise it posts a profile event so listeners can react to the
                                // change, then goes back after the same delay.
                                EventBus.getDefault()
                                    .post(PostEvent("", ProfileItem.companion.type))
                                Handler().postDelayed({
                                    if (activity != null) {
                                        try {
                                            activity!!.onBackPressed()

                                        } catch (e: IllegalStateException) {
                                            Sentry.capture(e)
                                        }
                                    }
                                }, 1000)
                            }
                            // Reported right away, before the delayed navigation runs.
                            callback.onSuccess(true)

                        }
                    })
            }
        })
    }

    /**
     * Checks the built-in fields and returns true on the first failure, after showing a localized
     * alert and focusing an input. The first name is always required. Every other check applies
     * only when the app's default field list contains that field.
     */
    private fun validateFields(): Boolean {
        val fn = firstNameEdit!!.text.toString()
        val ln = lastNameEdit!!.text.toString()
        val company = companyEdit!!.text.toString()
        val designation = designationEdit!!.text.toString()
        val status = statusEdit!!.text.toString()
        val about = aboutMeEdit!!.text.toString()
        val phone = phoneEdit!!.text.toString()
        val locationIds = JSONArray()

        val locationsSelected = regionsEdit!!.getSelected()

        for (ii in 0 until app!!.locations.size) {
            if (locationsSelected[ii])
                locationIds.put(app!!.locations[ii].getId())
        }
        val locationAddress = selectLocationAddress!!.text.toString()


        val profileFields = app!!.getDefaultUserFieldsCopy()

        // This check runs before the config loop, so it applies even when the first name is not in
        // the config.
        if (StringUtils.isEmpty(fn)) {
            ToastUtil.showAlertToast(activity, localiser.getString("profile.message.first_name_empty"))
            firstNameEdit!!.requestFocus()
            return true
        }

        // The fields are checked in this fixed order, whatever the order of the config list, so
        // the first empty field in this order is the one reported.
        for (field in profileFields) {
            if (field.isPhone) {
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.showAlertToast(activity, localiser.getString("profile.message.phone_empty"))
                    phoneEdit!!.requestFocus()
                    return true
                }
            }

            if (field.isDesignation) {
                if (StringUtils.isEmpty(designation)) {
                    ToastUtil.showAlertToast(
                        activity,
                        localiser.getString("profile.message.designation_empty")
                    )
                    designationEdit!!.requestFocus()
                    return true
                }
            }
            if (field.isCompany) {
                if (StringUtils.isEmpty(company)) {
                    ToastUtil.showAlertToast(activity, localiser.getString("profile.message.company_empty"))
                    companyEdit!!.requestFocus()
                    return true
                }
            }

            if (field.isLastName) {
                if (StringUtils.isEmpty(ln)) {
                    ToastUtil.showAlertToast(activity, localiser.getString("profile.message.last_name_empty"))
                    lastNameEdit!!.requestFocus()
                    return true
                }
            }


            if (field.isStatus) {
                if (StringUtils.isEmpty(status)) {
                    ToastUtil.showAlertToast(activity, localiser.getString("profile.message.status_empty"))
                    statusEdit!!.requestFocus()
                    return true
                }
            }

            if (field.isAbout) {
                if (StringUtils.isEmpty(about)) {
                    ToastUtil.showAlertToast(activity, localiser.getString("profile.message.about_empty"))
                    aboutMeEdit!!.requestFocus()
                    return true
                }
            }

            // Regions need at least one ticked location; ids are rebuilt from the spinner flags as
            // in saveProfile.
            if (field.isLocationIds) {

                if (locationIds.length() == 0) {
                    ToastUtil.showAlertToast(activity, localiser.getString("profile.message.locations_empty"))
                    aboutMeEdit!!.requestFocus()
                    return true
                }

            }

            if (field.isHomeLocation) {

                if (selectedPlace == null || StringUtils.isEmpty(locationAddress)) {
                    ToastUtil.showAlertToast(
                        activity,
                        localiser.getString("profile.message.home_location_empty")
                    )
                    aboutMeEdit!!.requestFocus()
                    return true
                }
            }
        }

        // False means every check passed; callers continue only on false.
        return false
    }

    /**
     * Reads each ungrouped extra field back from its view into the stored encoding and puts it
     * into values. It returns true, after an alert and focus, at the first mandatory field left
     * empty. Fields before the failing one are already in values when it returns.
     */
    private fun validateFieldValues(values: JsonObjectBuilder): Boolean {
        val profileFields = app!!.getUserFields()
        if (!profileFields.isEmpty()) {

            for (i in 0 until profileFields.size) {
                val field = profileFields[i] as AdditionalField
                val fieldView = allFieldViews[field.getId()]
                // An empty string is the default, so an unset date, time or single-select is saved
                // as "".
                var fieldValue: String? = ""
                val fieldEdit = fieldView!!.findViewById<View>(R.id.label_edit)

                // Example: with options a, b, c and flags [true, false, true], this builds "a,c",
                // the same encoding bindFieldView splits.
                if (field.isMultiSelect) {
                    val selected = (fieldEdit as MultiSpinner).selected
                    fieldValue = ""
                    for (ii in 0 until field.getOptions().size) {
                        if (selected[ii]) {
                            if (StringUtils.isEmpty(fieldValue)) {
                                fieldValue = field.getOptions()[ii].getId()
                            } else fieldValue += "," + field.getOptions()[ii].getId()
                        }
                    }
                } else if (field.isSingleSelect) {
                    val selected = (fieldEdit as SingleSpinner).getSelected()
                    if (selected != null) {
                        fieldValue = field.getOptions()[selected].getId()
                    }

                } else if (field.isRange) {
                    // Position plus configMin gives the stored number, the reverse of the mapping
                    // used while binding.
                    val progress = (fieldEdit as DiscreteSlider).position
                    fieldValue = (field.getConfigMin() + progress).toString()
                } else if (field.isDate) {
                    // Display text is converted to the year-month-date storage form, and the
                    // placeholder stays "". Text that cannot be parsed makes this throw.
                    val fieldValueText = (fieldEdit as TextView).text.toString()
                    if (fieldValueText != "Select Date") {
                        val dateValue = DateUtil.parseFromDisplayDate(fieldValueText)
                        fieldValue = DateUtil.formatToYearMonthDate(dateValue)
                    }
                } else if (field.isTime) {
                    val fieldValueText = (fieldEdit as TextView).text.toString()
                    if (fieldValueText != "Select Time") {
                        val dateValue = DateUtil.parseFromDisplayTime(fieldValueText)
                        fieldValue = DateUtil.formatTo24HrTime(dateValue)
                    }
                } else if (field.isFile) {
                    // File values resolve to the picked URI's path, the stored value when nothing
                    // new was picked, or otherwise the displayed file name. uploadFiles later
                    // replaces picked entries with their links.
                    fieldValue = (fieldEdit as TextView).text.toString()
                    // Placeholder still shown: take the picked file's path, if any
                    if (fieldValue == "Tap to select file") {
                        val uri = selectedFileUris[field.getId()];
                        fieldValue = uri?.path
                    } else if (selectedFileUris[field.getId()] == null) {
                        fieldValue = currentUser.getAdditionalField(field.getId())
                    }
                } else if (field.isPhoto) {
                    fieldValue = (fieldEdit as TextView).text.toString()
                    // Placeholder still shown: take the picked image's path, if any
                    if (fieldValue == "Tap to select image") {
                        val uri = selectedFileUris[field.getId()];
                        fieldValue = uri?.path
                    } else if (selectedFileUris[field.getId()] == null) {
                        fieldValue = currentUser.getAdditionalField(field.getId())
                    }
                } else {
                    fieldValue = (fieldEdit as EditText).text.toString()
                }

                // A dependent field is required only while its view is VISIBLE, so a hidden
                // dependent field is skipped.
                if (field.isMandatory && (!field.hasDependencies() || fieldView.visibility == View.VISIBLE) && StringUtils.isEmpty(
                        fieldValue
                    )
                ) {
                    ToastUtil.showAlertToast(
                        activity, field.getName() + " " + localiser.getString(
                            "profile.message.empty"
                        )
                    )
                    fieldEdit.requestFocus()
                    return true
                }

                // Values may be null when no URI was picked, and are put as given.
                values.put(field.getId(), fieldValue)
            }
        }
        return false
    }


    /**
     * Does the same as validateFieldValues, but for one group's fields, reading each input from
     * allFieldViews. Returns true on the first mandatory field left empty.
     */
    private fun validateFieldGroupValues(values: JsonObjectBuilder, group: FormItem): Boolean {


        // The group's fields are looked up by id, so their views must already have been registered
        // by populateFromUser.
        val groupFields = group.primaryFields
        for (i in 0 until groupFields.size) {
            val field = groupFields[i] as AdditionalField
            val fieldView = allFieldViews[field.getId()]
            var fieldValue: String? = ""
            val fieldEdit = fieldView!!.findViewById<View>(R.id.label_edit)

            if (field.isMultiSelect) {
                val selected = (fieldEdit as MultiSpinner).selected

                fieldValue = ""
                for (ii in 0 until field.getOptions().size) {
                    if (selected[ii]) {
                        if (StringUtils.isEmpty(fieldValue)) {
                            fieldValue = field.getOptions()[ii].getId()
                        } else fieldValue += "," + field.getOptions()[ii].getId()
                    }
                }
            } else if (field.isSingleSelect) {
                val selected = (fieldEdit as SingleSpinner).getSelected()
                if (selected != null) {
                    fieldValue = field.getOptions()[selected].getId()
                }

            } else if (field.isRange) {
                val progress = (fieldEdit as DiscreteSlider).position
                fieldValue = (field.getConfigMin() + progress).toString()
            } else if (field.isDate) {
                val fieldValueText = (fieldEdit as TextView).text.toString()
                if (fieldValueText != "Select Date") {
                    val dateValue = DateUtil.parseFromDisplayDate(fieldValueText)
                    fieldValue = DateUtil.formatToYearMonthDate(dateValue)
                }
            } else if (field.isTime) {
                val fieldValueText = (fieldEdit as TextView).text.toString()
                if (fieldValueText != "Select Time") {
                    val dateValue = DateUtil.parseFromDisplayTime(fieldValueText)
                    fieldValue = DateUtil.formatTo24HrTime(dateValue)
                }
            } else if (field.isFile) {
                fieldValue = (fieldEdit as TextView).text.toString()
                // Placeholder still shown: take the picked file's path, if any
                if (fieldValue == "Tap to select file") {
                    val uri = selectedFileUris[field.getId()];
                    fieldValue = uri?.path
                } else if (selectedFileUris[field.getId()] == null) {
                    fieldValue = currentUser.getAdditionalField(field.getId())
                }
            } else if (field.isPhoto) {
                fieldValue = (fieldEdit as TextView).text.toString()
                // Placeholder still shown: take the picked image's path, if any
                if (fieldValue == "Tap to select image") {
                    val uri = selectedFileUris[field.getId()];
                    fieldValue = uri?.path
                } else if (selectedFileUris[field.getId()] == null) {
                    fieldValue = currentUser.getAdditionalField(field.getId())
                }
            } else {
                fieldValue = (fieldEdit as EditText).text.toString()
            }

            if (field.isMandatory && (!field.hasDependencies() || fieldView.visibility == View.VISIBLE) && StringUtils.isEmpty(
                    fieldValue
                )
            ) {
                ToastUtil.showAlertToast(
                    activity, field.getName() + " " + localiser.getString(
                        "profile.message.empty"
                    )
                )
                fieldEdit.requestFocus()
                return true
            }

            // Written into the same builder that saveProfile later sends, after uploads fill in
            // the file links.
            values.put(field.getId(), fieldValue)
        }

        return false
    }

    /**
     * Opens the document picker for the given MIME type after storage permission is granted. The
     * result comes back to onActivityResult under requestCode.
     */
    private fun openFilePicker(requestCode: Int, mimeType: String) {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(object : BasePermissionListener() {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    val intent = Intent()
                    intent.type = mimeType;
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a content URI that can
                    // be opened as a stream.
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode)
                }
            }).check()

    }


    /**
     * Uploads the picked files one per call. Each pass reuses the links of finished uploads,
     * starts the first unfinished one, and calls itself again when that upload completes. When a
     * pass finds nothing left to upload, callback gets onSuccess; if nothing was picked at all,
     * that happens at once.
     */
    private fun uploadFiles(values: JsonObjectBuilder, callback: ResultCallback<Any>) {

        // The bucket and identity pool come from the app's storage config. The client is built for
        // the same fixed region as the credentials.
        val bucket = app!!.getStorageConfig().getBucket()
        val identityPoolId = app!!.getStorageConfig().getIdentityPoolId()
        // The credentials come from a Cognito identity pool through the app's identity provider.
        val cognitoProvider = CognitoIdentityProvider(
            activity,
            level,
            "YOUR_AWS_ACCOUNT_ID",
            identityPoolId,
            Regions.AP_SOUTHEAST_1
        )
        val credentialsProvider =
            CognitoCachingCredentialsProvider(activity!!, cognitoProvider, Regions.AP_SOUTHEAST_1)
        val s3Client = AmazonS3Client(credentialsProvider)
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
        val transferUtility = TransferUtility(s3Client, activity!!)

        // Stays true only if every key already has an uploaded link when the loop finishes.
        var allUploaded = true;

        // Keys already uploaded in an earlier pass or save get their cached link and are skipped,
        // so a retry after a failure does not upload them again.
        for (key in selectedFileUris.keys) {
            if (uploadedFlags[key] != null && uploadedFlags[key]!!) {
                values.put(key, uploadedLinks[key])
                continue
            }
            val uri = selectedFileUris[key]


            val s3FileName = "users/documents/" + level.getAppId() + "/" + currentUser.getId() + "/" + Date().getTime().toString() + "_" + FileUtils.getFileName(activity!!.contentResolver, uri!!)
            val sourceFile: File
            // The content URI has to resolve to a local path. If it does not, the save fails
            // through callback.onError and no more files are uploaded.
            try {
                val sourceFilePath = FileUtils.getPath(activity, uri)
                sourceFile = File(sourceFilePath!!)
            } catch (e: Exception) {
                Sentry.capture(e)
                callback.onError(null)
                return;
            }

            // upload starts the transfer at once; the listener set below gets its state changes.
            val observer =
                transferUtility.upload(bucket, s3FileName, sourceFile)



            val fileKey = key;
            val listener = object : TransferListener {
                // On completion the link is cached and written into values, and the next pass
                // starts the next file.
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (TransferState.COMPLETED == state) {
                        uploadedFlags[fileKey] = true;
                        // The link is built from the bucket name and the object key.
                        uploadedLinks[fileKey] = "https://" + bucket + "/" + s3FileName
                        values.put(fileKey, "https://" + bucket + "/" + s3FileName)
                        // Recursion: the next pass skips the finished keys and uploads the next
                        // unfinished one, or reports success.
                        uploadFiles(values, callback)
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                // Any transfer error fails the whole save; files uploaded before it stay cached
                // for the next attempt.
                override fun onError(id: Int, ex: Exception) {
                    callback.onError(null)
                    ToastUtil.showToast(activity, "Failed to upload file")
                }
            }
            observer!!.setTransferListener(listener)

            // Only one upload runs at a time, so the loop stops here and success waits for this
            // upload's completion.
            allUploaded = false;
            break;
        }

        // Reached with true only when every picked file already has a link.
        if (allUploaded) {
            callback.onSuccess(true)
        }
    }


    /**
     * Adds nothing beyond the base class's onDestroyView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
