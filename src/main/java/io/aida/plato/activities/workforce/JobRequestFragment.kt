/*
 * Builds a job-request form whose visible sections come from the configuration's first job-state
 * transition, then checks the user's input and packages it. onCreate builds the JobConfigFeature
 * presenter from the "feature_id" argument. onProgressHidden fetches the JobSettings once, stores
 * them in config and calls updateFormFields. updateFormFields shows only the standard cards that
 * transition lists and inflates one view per additional field. The location card asks for
 * permission and opens the place picker; onActivityResult stores the chosen Place and draws it on
 * the child SupportMapFragment that loadData attaches. The request button disables itself and
 * calls submitForm, which re-enables it whenever a check fails.
 */
package io.aida.plato.activities.workforce

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.ids.ViewIds
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.SupportMapFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.slider.DiscreteSlider
import io.aida.plato.components.slideDateTimePicker.SlideDateTimePicker
import io.aida.plato.components.slideDateTimePicker.SlideDateTimeListener
import io.aida.plato.feature.Callback
import io.aida.plato.feature.JobConfigFeature
import io.aida.plato.feature.JobRepository2
import io.aida.plato.models.JobAdditionalField
import io.aida.plato.models.JobSettings
import io.aida.plato.models.SelectedLocation
import io.aida.plato.models.TaskList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.DateUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Arrays
import java.util.Date
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * Form state is kept in fields because the callbacks that set it (date picker, place picker,
 * config fetch) run long before submitForm reads it.
 */
class JobRequestFragment : BaseFragment() {

    /**
     * Read from the fragment arguments in onCreate; both the presenter and the JobRepository2
     * built in submitForm are keyed by it.
     */
    private var featureId: String? = null
    /**
     * Created in onCreate; onProgressHidden and updateFormFields dereference it with !!, so they
     * must not run before onCreate.
     */
    private var presenter: JobConfigFeature? = null
    /**
     * Found or created in loadData; showSelectedPlace dereferences it with !!, so loadData must
     * have run before a place result arrives.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Holds one inflated view per additional field, in the same order as getJobFields().
     * submitForm reads additionalFieldViews[i] for field i, so the two lists must stay aligned. It
     * is filled only while empty, so repeated updateFormFields calls do not add duplicate views.
     */
    private val additionalFieldViews: ArrayList<View> = arrayListOf()
    /**
     * Starts at the fragment's creation time, so a scheduled-time field shows that moment until
     * the picker replaces it.
     */
    private var scheduledDate : Date = Date()

    /**
     * Stays null until the place picker returns RESULT_OK; submitForm rejects a required location
     * while it is null.
     */
    private var selectedPlace: Place? = null
    /**
     * Placeholder settings built from an empty JSONObject until onSuccess replaces them with the
     * fetched configuration.
     */
    private var config: JobSettings = JobSettings(JSONObject())

    // The views of new_job
    private val top_card: View get() = requireView().findViewById(ViewIds.top_card)
    /**
     * Like top_card, every accessor here calls requireView().findViewById on each read. Nothing is
     * cached, and any read before the view is created or after it is destroyed throws.
     */
    private val customer_details_card: View get() = requireView().findViewById(ViewIds.customer_details_card)
    private val customer_details_divider: View get() = requireView().findViewById(ViewIds.customer_details_divider)
    private val name_card: View get() = requireView().findViewById(ViewIds.name_card)
    private val name_label: TextView get() = requireView().findViewById(ViewIds.name_label)
    private val name_star: View get() = requireView().findViewById(ViewIds.name_star)
    private val name_edit: EditText get() = requireView().findViewById(ViewIds.name_edit)
    private val email_card: View get() = requireView().findViewById(ViewIds.email_card)
    private val email_divider: View get() = requireView().findViewById(ViewIds.email_divider)
    private val email_label: TextView get() = requireView().findViewById(ViewIds.email_label)
    private val email_star: View get() = requireView().findViewById(ViewIds.email_star)
    private val email_edit: EditText get() = requireView().findViewById(ViewIds.email_edit)
    private val phone_card: View get() = requireView().findViewById(ViewIds.phone_card)
    private val phone_divider: View get() = requireView().findViewById(ViewIds.phone_divider)
    private val phone_label: TextView get() = requireView().findViewById(ViewIds.phone_label)
    private val phone_star: View get() = requireView().findViewById(ViewIds.phone_star)
    private val phone_edit: EditText get() = requireView().findViewById(ViewIds.phone_edit)
    private val job_type_card: View get() = requireView().findViewById(ViewIds.job_type_card)
    private val job_type_divider: View get() = requireView().findViewById(ViewIds.job_type_divider)
    private val job_type_label: TextView get() = requireView().findViewById(ViewIds.job_type_label)
    private val job_type_star: View get() = requireView().findViewById(ViewIds.job_type_star)
    /**
     * Its selected index is a position in config.jobCategories, because updateFormFields fills its
     * adapter from that list in order.
     */
    private val job_type: SingleSpinner get() = requireView().findViewById(ViewIds.job_type)
    private val description_card: View get() = requireView().findViewById(ViewIds.description_card)
    private val description_divider: View get() = requireView().findViewById(ViewIds.description_divider)
    private val description_label: TextView get() = requireView().findViewById(ViewIds.description_label)
    private val description_star: View get() = requireView().findViewById(ViewIds.description_star)
    private val description_edit: EditText get() = requireView().findViewById(ViewIds.description_edit)
    private val scheduled_date_card: View get() = requireView().findViewById(ViewIds.scheduled_date_card)
    private val scheduled_time_divider: View get() = requireView().findViewById(ViewIds.scheduled_time_divider)
    private val scheduled_date_label: TextView get() = requireView().findViewById(ViewIds.scheduled_date_label)
    private val scheduled_date_star: View get() = requireView().findViewById(ViewIds.scheduled_date_star)
    /**
     * Shows scheduledDate formatted by DateUtils.formatDayMonthTime; tapping it opens the
     * date-time picker set up in setupViews.
     */
    private val scheduled_date: TextView get() = requireView().findViewById(ViewIds.scheduled_date)
    private val location_card: View get() = requireView().findViewById(ViewIds.location_card)
    private val select_location_container: View get() = requireView().findViewById(ViewIds.select_location_container)
    private val select_location_label: TextView get() = requireView().findViewById(ViewIds.select_location_label)
    private val location_progress_wheel: View get() = requireView().findViewById(ViewIds.location_progress_wheel)
    /**
     * Filled from the picked place's address; submitForm requires this text to be non-empty and
     * copies it into the location JSON.
     */
    private val selected_location_address: TextView get() = requireView().findViewById(ViewIds.selected_location_address)
    private val map_container: View get() = requireView().findViewById(ViewIds.map_container)
    /**
     * updateFormFields adds the inflated additional-field views to this container.
     */
    private val additional_fields_card: LinearLayout get() = requireView().findViewById(ViewIds.additional_fields_card)
    /**
     * Disabled and dimmed while a submit is in progress; resetRequestButton restores it.
     */
    private val request: Button get() = requireView().findViewById(ViewIds.request)

    override fun getLayoutId(): Int {
        return R.layout.new_job
    }

    /**
     * Wires the three interactive parts of the form: the location card, the request button and the
     * scheduled-date text.
     */
    override fun setupViews() {
        location_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dexter asks for fine location access first. Only onPermissionGranted is
                // overridden, so a denial leaves the form unchanged.
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                val builder = PlacePicker.IntentBuilder()
                                try {
                                    // The wheel is hidden again in onActivityResult, and only for
                                    // request code 1003.
                                    location_progress_wheel!!.setVisibility(View.VISIBLE)
                                    // This request code must equal the one onActivityResult
                                    // checks, or the picked place is never read.
                                    startActivityForResult(builder.build(activity!!), 1003)
                                } catch(e: GooglePlayServicesRepairableException ) {
                                    ToastUtil.showToast(activity, "Repair google play services")
                                }  catch(e: GooglePlayServicesNotAvailableException ) {
                                    ToastUtil.showToast(activity, "Google play services not present")
                                }
                            }
                        }).check()

            }
        })

        request.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling and dimming to 0.7 alpha before submitting keeps repeated taps from
                // running submitForm again; every failed check restores the button through
                // resetRequestButton.
                request!!.setEnabled(false)
                request!!.setAlpha(0.7f)
                submitForm()
            }
        })

        scheduled_date.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker is hosted by childFragmentManager, so its dialog belongs to this
                // fragment rather than to the activity.
                val builder = SlideDateTimePicker.Builder(childFragmentManager)
                builder.setListener(object : SlideDateTimeListener() {
                    override fun onDateTimeSet(date: Date) {
                        // Both the stored date read by submitForm and the visible text are
                        // updated, so the form shows what will be used.
                        scheduledDate = date
                        scheduled_date!!.text = DateUtils.formatDayMonthTime(scheduledDate)
                    }
                })
                // The picker always opens at the current time, not at a previously chosen
                // scheduledDate.
                builder.setInitialDate(Date())
                builder.build().show()

            }
        })
    }

    /**
     * Attaches a SupportMapFragment to map_container. Looking it up first reuses one the child
     * fragment manager already holds, for example after recreation, instead of stacking a second
     * map.
     */
    override fun loadData() {
        var fm = childFragmentManager
        mapFragment = fm.findFragmentById(R.id.map_container) as SupportMapFragment?
        if(mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            var ft = fm.beginTransaction()
            ft.add(R.id.map_container, mapFragment!!)
            // commit() is asynchronous; the map is only used later through getMapAsync in
            // showSelectedPlace.
            ft.commit()
        }
    }

    /**
     * Every standard card and divider is hidden first, then re-shown for each field the first
     * transition lists. The result is that only configured fields appear. Stars are only ever
     * switched on here, never hidden.
     */
    private fun updateFormFields() {
        // Reads the settings held by the presenter, while submitForm and getJobFields read the
        // config field.
        val jobSettings = presenter!!.config
        val firstTransition = jobSettings.jobStates.firstTransition()

        // The !! throws if the configuration defines no first transition.
        val jobFields = jobSettings.jobFieldsFor(firstTransition!!)

        email_card!!.visibility = View.GONE
        email_divider!!.visibility = View.GONE
        phone_card!!.visibility = View.GONE
        phone_divider!!.visibility = View.GONE
        name_card!!.visibility = View.GONE
        customer_details_divider!!.visibility = View.GONE
        job_type_card!!.visibility = View.GONE
        job_type_divider!!.visibility = View.GONE
        description_card!!.visibility = View.GONE
        description_divider!!.visibility = View.GONE
        select_location_container!!.visibility = View.GONE
        scheduled_date_card!!.visibility = View.GONE
        scheduled_time_divider!!.visibility = View.GONE

        // The checks below are independent ifs, so a field with several flags reveals every
        // matching card.
        for(jobField in jobFields) {

            if(jobField.isCustomerEmail) {
                email_card!!.setVisibility(View.VISIBLE)
                email_divider!!.setVisibility(View.VISIBLE)
                email_label!!.setText(localiser.localise("job.labels.customer_email"))
                if(jobField.isMandatory) {
                    email_star!!.setVisibility(View.VISIBLE)
                }
            }

            if(jobField.isCustomerPhone) {
                phone_card!!.setVisibility(View.VISIBLE)
                phone_divider!!.setVisibility(View.VISIBLE)
                phone_label!!.setText(localiser.localise("job.labels.customer_phone"))
                if(jobField.isMandatory) {
                    phone_star!!.setVisibility(View.VISIBLE)
                }
            }

            if(jobField.isCustomerName) {
                name_card!!.setVisibility(View.VISIBLE)
                customer_details_divider!!.setVisibility(View.VISIBLE)
                name_label!!.setText(localiser.localise("job.labels.customer_name"))
                if(jobField.isMandatory) {
                    name_star!!.setVisibility(View.VISIBLE)
                }
            }

            // The location section has no star and no isMandatory check; whether it is required is
            // decided only in submitForm.
            if(jobField.isCustomerLocation) {
                select_location_container!!.setVisibility(View.VISIBLE)
                select_location_label!!.setText(localiser.localise("job.labels.select_location"))
            }

            if(jobField.isJobType) {
                job_type_card!!.setVisibility(View.VISIBLE)
                job_type_divider!!.setVisibility(View.VISIBLE)
                job_type_label!!.setText(localiser.localise("job.labels.job_type"))
                if(jobField.isMandatory) {
                    job_type_star!!.setVisibility(View.VISIBLE)
                }
            }

            if(jobField.isDescription) {
                description_card!!.setVisibility(View.VISIBLE)
                description_divider!!.setVisibility(View.VISIBLE)
                description_label!!.setText(localiser.localise("job.labels.description"))
                if(jobField.isMandatory) {
                    description_star!!.setVisibility(View.VISIBLE)
                }
            }

            if(jobField.isScheduledTime) {
                scheduled_date_card!!.setVisibility(View.VISIBLE)
                scheduled_time_divider!!.setVisibility(View.VISIBLE)
                scheduled_date_label!!.setText(localiser.localise("job.labels.scheduled_time"))
                // Shows the current scheduledDate, which is the creation time unless the picker
                // has already changed it.
                scheduled_date!!.setText(DateUtils.formatDayMonthTime(scheduledDate))

                if(jobField.isMandatory) {
                    scheduled_date_star!!.setVisibility(View.VISIBLE)
                }
            }


        }

        // Additional fields are inflated only on the first call, while additionalFieldViews is
        // empty. Later calls keep the existing views and their input.
        val additionalFields = getJobFields()
        val inflater = LayoutInflater.from(activity)
        if(additionalFields.isNotEmpty()) {
            if (additionalFieldViews.size == 0) {
                for (i in 0 until additionalFields.size) {
                    // The cast throws ClassCastException if the TaskList holds anything other than
                    // JobAdditionalField.
                    val view = inflateFieldView(inflater, additionalFields[i] as JobAdditionalField)
                    // An empty existing value starts each field blank: no multi-select options
                    // checked, no single-select choice, the "Select Date" placeholder, or empty
                    // text.
                    bindFieldView(additionalFields, i, view, "")
                    additionalFieldViews.add(view)
                    additional_fields_card!!.addView(view)
                }
            }
        }

        // Categories are added in jobCategories order, so spinner position i maps back to
        // jobCategories[i].id in submitForm.
        var categoryAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
        for (category in config.jobCategories) {
            categoryAdapter.add(category.title)
        }

        // The selection callback does nothing; submitForm reads job_type.selected directly when
        // the form is sent.
        job_type!!.setAdapter(categoryAdapter, { })

        // The prefill is passed to AccessGuard.runIfAllowedOnly with the fragment's level as a
        // Refreshable. When refresh runs, it selects the first category and copies the current
        // user's details into the customer fields.
        AccessGuard.runIfAllowedOnly(activity, level, object : Refreshable {
            override fun refresh() {
                val currentUser = userService.currentUser

                job_type!!.selected = 0
                // The !! throws if userService has no current user.
                name_edit!!.setText(currentUser!!.fullName)
                email_edit!!.setText(currentUser.email)
                phone_edit!!.setText(currentUser.phone)
            }

        })
    }

    /**
     * Reverses the disable-and-dim done by the request button's click handler.
     */
    private fun resetRequestButton() {
        request!!.setEnabled(true)
        request!!.setAlpha(1f)
    }

    /**
     * Checks the standard fields in a fixed order: name, phone, email, location, description, job
     * type, scheduled time. It then checks and collects the additional fields. The first failure
     * focuses the field, shows a localised alert, re-enables the request button and returns.
     */
    private fun submitForm() {

        val jobService = JobRepository2(activity!!, featureId!!, level)

        val name = name_edit!!.text.toString()
        val email = email_edit!!.text.toString()

        val phone = phone_edit!!.text.toString()
        val description = description_edit!!.text.toString()
        val categoryIndex = job_type!!.selected
        // With no selection the id is "" and a required job type fails below. A selection of 2
        // yields jobCategories[2].id.
        val categoryId = if(categoryIndex != null) config.jobCategories[categoryIndex].id else ""

        val firstTransition = config.jobStates.firstTransition()
        // Without a first transition none of the standard-field checks run.
        if(firstTransition != null) {

            // A standard field counts as required here when defaultJobFields reports it for the
            // first transition; the isMandatory flag that drew its star is not consulted.
            val hasCustomerNameTransition = config.defaultJobFields.hasCustomerNameTransition(firstTransition)
            if(hasCustomerNameTransition && StringUtils.isEmpty(name)) {
                name_edit!!.requestFocus()
                ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.name_empty"))
                resetRequestButton()
                return
            }

            val hasCustomerPhoneTransition = config.defaultJobFields.hasCustomerPhoneTransition(firstTransition)
            if(hasCustomerPhoneTransition && StringUtils.isEmpty(phone)) {
                phone_edit!!.requestFocus()
                ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.phone_empty"))
                resetRequestButton()
                return
            }

            val hasCustomerEmailTransition = config.defaultJobFields.hasCustomerEmailTransition(firstTransition)
            if(hasCustomerEmailTransition && StringUtils.isEmpty(email)) {
                email_edit!!.requestFocus()
                ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.email_empty"))
                resetRequestButton()
                return
            }


            //Describe requester location
            val hasCustomerLocationTransition = config.defaultJobFields.hasCustomerLocationTransition(firstTransition)
            // A required location needs both a picked Place and a non-empty address text; either
            // one missing gives the same location_empty alert.
            if(hasCustomerLocationTransition) {
                if(selectedPlace == null) {
                    ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.location_empty"))
                    resetRequestButton()
                    return
                }

                var requestedAddress = selected_location_address!!.text.toString()
                if(StringUtils.isEmpty(requestedAddress)) {
                    ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.location_empty"))
                    resetRequestButton()
                    return
                }
            }

            //Describe the issue
            val hasDescriptionTransition = config.defaultJobFields.hasDescriptionTransition(firstTransition)
            if(hasDescriptionTransition && StringUtils.isEmpty(description)) {
                description_edit!!.requestFocus()
                ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.description_empty"))
                resetRequestButton()
                return
            }

            //Describe the job type
            val hasJobTypeTransition = config.defaultJobFields.hasJobTypeTransition(firstTransition)
            if(hasJobTypeTransition && StringUtils.isEmpty(categoryId)) {
                job_type!!.requestFocus()
                ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.job_type_empty"))
                resetRequestButton()
                return
            }

            //Scheduled time
            val hasScheduledTimeTransition = config.defaultJobFields.hasScheduledTimeTransition(firstTransition)
            if(hasScheduledTimeTransition && scheduledDate == null) {
                scheduled_date!!.requestFocus()
                ToastUtil.showAlertToast(activity, localiser.localise("jobs.message.scheduled_time_empty"))
                resetRequestButton()
                return
            }

        }

        //Describe additional fields
        val additionalFields = getJobFields()
        val additionalFieldJson = JsonObjectBuilder()
        if(additionalFields.isNotEmpty()) {
            for (i in 0 until additionalFields.size) {

                // Every field layout keeps its input under R.id.label_edit. Its concrete type
                // depends on the branch that inflated it, which is why the same order of checks is
                // repeated below.
                val view = additionalFieldViews[i].findViewById<View>(R.id.label_edit)

                val additionalField = additionalFields[i] as JobAdditionalField

                var text: String
                // Builds a comma-joined list of selected option ids in option order. With options
                // a, b, c and b and c checked, the text is "b,c"; with none checked it stays "".
                if(additionalField.isDataType2) {
                    text = ""
                    val selectedOptions = (view as MultiSpinner).selected
                    for(j in 0 until additionalField.additionalOptions.size) {
                        if(selectedOptions[j]) {
                            if(StringUtils.isEmpty(text)) {
                                text = additionalField.additionalOptions[j].id
                            } else {
                                text += "," + additionalField.additionalOptions[j].id
                            }
                        }
                    }
                } else if(additionalField.isSingleSelect) {
                    val selectedIndex = (view as SingleSpinner).selected
                    // No selection gives ""; otherwise the chosen option's id is used.
                    text = if(selectedIndex != null) additionalField.additionalOptions[selectedIndex].id else ""
                } else  if(additionalField.isDataType3) {
                    // The slider position counts from zero, so the configured minimum is added.
                    // With configMinValue 5 and position 3 the stored text is "8".
                    val value = (view as DiscreteSlider).position + additionalField.configMinValue
                    text = value.toString()
                } else if(additionalField.isDataType5) {
                    //date
                    text = (view as TextView).text.toString()
                    // The placeholder set by bindFieldView is treated as no value; a picked date
                    // is stored as the dialog formatted it.
                    if(text == "Select Date") {
                        text = ""
                    }
                } else {
                    text = (view as EditText).text.toString()
                }



                // Only fields that are both mandatory and visible to the customer are required; an
                // empty optional field is still stored as "".
                if(additionalField.isMandatory() && additionalField.isVisibleToCustomer() && StringUtils.isEmpty(text)) {
                    ToastUtil.showAlertToast(activity, additionalField.name + " " + localiser.localise("profile.message.empty"))
                    view.requestFocus()
                    resetRequestButton()
                    return
                }

                additionalFieldJson.putString(additionalField.id, text)
            }
        }

        // The location JSON holds the picked place's lat and lng and the displayed address.
        val formFields = config.defaultJobFields

        // The !! throws here when no first transition exists, even though the checks above were
        // skipped in that case.
        if(formFields.hasCustomerLocationTransition(firstTransition!!)) {

            var locationJson = JsonObjectBuilder()
            // selectedPlace is non-null here because the same hasCustomerLocationTransition check
            // above returned while it was null.
            locationJson.putDouble("lat", selectedPlace!!.latLng.latitude)
            locationJson.putDouble("lng", selectedPlace!!.latLng.longitude)
            locationJson.putString("address", selected_location_address!!.text.toString())
            val location = SelectedLocation(locationJson.json)
        }

    }

    /**
     * Returns the additional fields attached to the first transition; the !! throws if the
     * configuration defines none.
     */
    private fun getJobFields() : TaskList {
        val firstTransition = config.jobStates.firstTransition()!!
        return config.additionalFieldsFor(firstTransition)
    }

    /**
     * Results are ignored once the fragment is detached. For the place-picker code the wheel is
     * hidden on any result. Only RESULT_OK shows and stores the place; a cancel also gets the
     * error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(isAttached()) {
            if (requestCode == 1003) {
                location_progress_wheel!!.setVisibility(View.GONE)
                if (resultCode == Activity.RESULT_OK) {
                    // data is assumed non-null whenever the result is RESULT_OK.
                    val place = PlacePicker.getPlace(activity!!, data!!)
                    selected_location_address!!.setText(place.address)
                    selected_location_address!!.setVisibility(View.VISIBLE)

                    // Draws the map before selectedPlace is stored; showSelectedPlace uses only
                    // its argument, so the order does not matter.
                    showSelectedPlace(place)
                    selectedPlace = place
                    selected_location_address!!.requestFocus()

                } else {
                    ToastUtil.showToast(activity, "Error setting place")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "feature_id" argument is required; a missing arguments bundle or key throws here.
        featureId = arguments!!.getString("feature_id")
        presenter = JobConfigFeature(activity!!, featureId!!, level)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Starts the configuration load through the same path used by onProgressHidden.
     */
    override fun initViews() {
        onProgressHidden()
    }

    override fun onProgressHidden() {
        // The configuration is fetched only while isStarted is false. hideProgressWheel runs only
        // on success, and only if the fragment is still attached when the callback fires.
        if(!isStarted) {
            presenter!!.getConfig(object : Callback<JobSettings> {
                override fun onSuccess(data: JobSettings) {
                    if(isAttached()) {
                        // config must be assigned before updateFormFields so that the category
                        // adapter and the later submit checks see the fetched settings.
                        config = data
                        updateFormFields()
                        hideProgressWheel()
                    }
                }

                override fun onError(errors: List<String>) {
                    // On failure the form keeps its placeholder configuration and only a toast is
                    // shown.
                    ToastUtil.showToast(activity, "Unable to load configuration")
                }

            })
        }
    }

    /**
     * Reveals the map area and makes a tap on it open an ACTION_VIEW intent for the place's
     * coordinates. It then hands the coordinates to LocationMapCallback through getMapAsync.
     */
    private fun showSelectedPlace(place: Place) {
        val lat = place.latLng.latitude
        val lng = place.latLng.longitude
        map_container!!.setVisibility(View.VISIBLE)
        map_container!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // lat and lng are captured when the place is picked; each new pick replaces this
                // listener with the new coordinates.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr=" + lat +"," + lng))
                startActivity(intent)
            }
        })

        // The !! requires loadData to have attached the map fragment first.
        mapFragment!!.getMapAsync(LocationMapCallback(lat, lng))
    }

    /**
     * Applies the current theme to the cards, the request button, the input and label text, the
     * location prompt and all six dividers.
     */
    override fun applyTheme() {
        themer.applyCardBackground(top_card)
        themer.applyCardBackground(customer_details_card)
        themer.applyCardBackground(location_card)

        themer.applyAccentButtonStyle(Arrays.asList(request!!))

        themer.applyTextStyle(Arrays.asList<TextView>(name_edit,
                email_edit, phone_edit,
                job_type, scheduled_date,
                description_edit, selected_location_address

                ))

        themer.applyTextLinkStyle(Arrays.asList<TextView>(job_type_label,
                description_label,
                scheduled_date_label,
                name_label, email_label,
                phone_label))

        select_location_label!!.setTextColor(themer.accentColor)

        email_divider!!.setBackgroundColor(themer.primaryTextColor)
        phone_divider!!.setBackgroundColor(themer.primaryTextColor)
        job_type_divider!!.setBackgroundColor(themer.primaryTextColor)
        description_divider!!.setBackgroundColor(themer.primaryTextColor)
        customer_details_divider!!.setBackgroundColor(themer.primaryTextColor)
        scheduled_time_divider!!.setBackgroundColor(themer.primaryTextColor)




    }


    /**
     * Chooses a layout for an additional field. The order of checks here must match bindFieldView
     * and submitForm: a field that satisfies several checks takes the first match in all three, so
     * the casts of R.id.label_edit stay consistent.
     */
    private fun inflateFieldView(inflater: LayoutInflater, additionalField: JobAdditionalField) : View {
        var view : View
        if(additionalField.isDataType2) {
            // A null parent with attachToRoot false returns the bare view; updateFormFields adds
            // it to additional_fields_card later.
            view = inflater.inflate(R.layout.user_multi_select_field, null, false)
        } else if(additionalField.isSingleSelect) {
            view = inflater.inflate(R.layout.user_single_select_field, null, false)
        } else if(additionalField.isDataType3) {
            view = inflater.inflate(R.layout.user_range_field, null, false)
        } else if(additionalField.isDataType5) {
            view = inflater.inflate(R.layout.user_date_field, null, false)
        } else {
            view = inflater.inflate(R.layout.user_free_text_field, null, false)
        }
        return view
    }


    /**
     * Sets the field label, hides the star for optional fields, then configures the label_edit
     * input for the field's kind, preselecting from existingValue.
     */
    private fun bindFieldView(taskList: TaskList, pos : Int, view: View, existingValue: String) {
        val additionalField = taskList[pos] as JobAdditionalField
        val label  = view.findViewById<View>(R.id.label) as TextView
        themer.applyCardStyle(view, Arrays.asList(label), arrayListOf<Button>())
        label.setText(additionalField.name)
        if(!additionalField.isMandatory()) {
            view.findViewById<View>(R.id.star).setVisibility(View.GONE)
        }

        if(additionalField.isDataType2) {
            //multi select
            val multiSpinner = view.findViewById<View>(R.id.label_edit) as MultiSpinner
            var categoryAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
            for(priceOption in additionalField.additionalOptions) {
                categoryAdapter.add(priceOption.name)
            }

            val selection = BooleanArray(additionalField.additionalOptions.size)
            // Splits on a literal comma and drops trailing empty pieces. "a,b," gives [a, b], and
            // "" gives an empty list, which leaves every option unselected.
            val optionSplit = existingValue.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }
            if(optionSplit.isNotEmpty()) {
                for (i in 0 until additionalField.additionalOptions.size) {
                    selection[i] = optionSplit.contains(additionalField.additionalOptions[i].id)
                }
            }



            multiSpinner.setAdapter(categoryAdapter, false, MultiSelectListener(additionalField));
            multiSpinner.selected = selection

            themer.applyTextStyle(Arrays.asList<TextView>(multiSpinner))
        } else if(additionalField.isSingleSelect) {
            val singleSpinner = view.findViewById<View>(R.id.label_edit) as SingleSpinner
            var categoryAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
            for(priceOption in additionalField.additionalOptions) {
                categoryAdapter.add(priceOption.name)
            }

            // A previous value is matched against option ids; the first matching option is
            // selected, and no match leaves the spinner unselected.
            singleSpinner.setAdapter(categoryAdapter, SingleSelectLambda())
            if(StringUtils.isNotEmpty(existingValue)) {
                for(i in 0 until additionalField.additionalOptions.size) {
                    if(existingValue == additionalField.additionalOptions[i].id) {
                        singleSpinner.selected = i
                        break
                    }
                }
            }
            themer.applyTextStyle(Arrays.asList<TextView>(singleSpinner))
        } else if(additionalField.isDataType3) {
            val discreteSlider = view.findViewById<View>(R.id.label_edit) as DiscreteSlider

            // Set slider backdrop color and stroke color
            discreteSlider.setBackdropFillColor(ImageUtils.withAlpha(themer.primaryTextColor, 1f))
            discreteSlider.setBackdropStrokeColor(ImageUtils.withAlpha(themer.primaryTextColor, 1f))

            // Set thumb drawable
            val thumbBitmap = ImageUtils.tintBitmap(activity!!,  ImageUtils.loadBitmap(resources, R.drawable.default_thumb), themer.accentColor)
            val thumbDrawable = BitmapDrawable(resources, thumbBitmap)

            discreteSlider.setThumb(thumbDrawable)

            if(StringUtils.isNotEmpty(existingValue)) {
                // existingValue is used directly as the slider position; a non-numeric value
                // throws NumberFormatException.
                discreteSlider.setPosition(existingValue.toInt())
            }
            // One tick per allowed value. With min 1 and max 5 there are 5 ticks at positions 0 to
            // 4, which submitForm turns back into 1 to 5.
            discreteSlider.setTickMarkCount(additionalField.configMaxValue - additionalField.configMinValue + 1)

            discreteSlider.setOnDiscreteSliderChangeListener(SliderChangeListener(discreteSlider))
        } else if(additionalField.isDataType5) {
            val textView = view.findViewById<View>(R.id.label_edit) as TextView
            themer.applyTextStyle(Arrays.asList(textView))

            if(StringUtils.isNotEmpty(existingValue)) {
                textView.text = existingValue

            } else {
                // submitForm compares against this exact placeholder text to detect an unpicked
                // date. The picker listener is attached only in this branch, so a field that
                // starts with a value cannot be changed here.
                textView.setText("Select Date")
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var date = Date()
                        var datePickerDialog = DatePickerDialog(activity!!, object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(picker: DatePicker?, year: Int, month: Int, day: Int) {
                                // DatePicker months start at 0, hence month + 1. Day 5 with month
                                // index 2 gives "05/03/" followed by the year.
                                textView.text = String.format("%02d/%02d/%d", day, month + 1, year)

                            }
                        }, date.year  + 1900, date.month, date.date)
                        datePickerDialog.show()
                    }
                })
            }

        }  else {

            val editText = view.findViewById<View>(R.id.label_edit) as EditText
            themer.applyTextStyle(Arrays.asList<TextView>(editText))
            editText.setText(existingValue)

            // Only the field at position 0 takes focus, and only when it is a free-text field.
            if(pos == 0) {
                editText.requestFocus()
            }

        }
    }


}
