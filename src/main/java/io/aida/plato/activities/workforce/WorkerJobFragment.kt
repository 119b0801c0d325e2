/*
 * Shows one workforce job to a worker and lets them move it through its workflow transitions. The
 * job comes either serialized in the fragment arguments or as an id that loadData(Boolean)
 * fetches. Both paths end in bindJob, which rebuilds every card's text and visibility from the
 * job's current state and the feature's job settings. While the view exists, a matching PostEvent
 * on EventBus replaces the job and binds it again. Choosing a transition either hands off to the
 * additional-fields editor or confirms it and saves or submits a job log.
 */
package io.aida.plato.activities.workforce

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingFragment
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.feature.JobConfigFeature
import io.aida.plato.feature.JobDetailsRepository
import io.aida.plato.feature.JobLogsFeed
import io.aida.plato.feature.JobRepository
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.ItemRef
import io.aida.plato.models.Job
import io.aida.plato.models.JobAdditionalField
import io.aida.plato.models.JobNote
import io.aida.plato.models.TaskList
import io.aida.plato.models.WorkflowTransition
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.text.SimpleDateFormat
import java.util.Arrays

class WorkerJobFragment : LoadingFragment() {

    /**
     * Job currently on screen. It stays null until it is parsed from the arguments or fetched. It
     * is later replaced by matching events, by a pending local log in offline mode, or by the
     * result of a transition.
     */
    private var job: Job? = null
    /**
     * Set only when the arguments carry no serialized job. loadData(Boolean) uses it to fetch the
     * job.
     */
    private var itemId: String? = null
    /**
     * Source of the job settings (additional fields, field groups, default-field visibility per
     * state) that bindJob reads on every bind.
     */
    private lateinit var jobsLoader: JobConfigFeature
    /**
     * Built with the flag true in onCreate and used to save or submit transition logs. bindJob
     * builds a separate instance with false to read local logs.
     */
    private lateinit var jobRepository: JobLogsFeed

    private lateinit var card: View
    private lateinit var titleText: TextView

    private lateinit var jobStateText: TextView

    private lateinit var addressText: TextView
    private lateinit var addressCard: View
    private lateinit var addressLabel: TextView

    private lateinit var customerCard: View
    private lateinit var customerContainer: View
    private lateinit var contactNameText: TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var emailIcon: ImageView

    private lateinit var scheduledTimeCard: View
    private lateinit var scheduledTimeText: TextView
    private lateinit var scheduledTimeIcon: ImageView

    private lateinit var amountCard: View
    private lateinit var amountText: TextView
    private lateinit var amountLabel: TextView
    private lateinit var amountContainer: View

    private lateinit var signatureCard: View
    private lateinit var signatureImage: ImageView
    private lateinit var signatureLabel: TextView
    private lateinit var signatureContainer: View

    private lateinit var notesCard: View
    private lateinit var notesText: TextView
    private lateinit var notesLabel: TextView
    private lateinit var notesIcon: ImageView
    private lateinit var notesContainer: View

    private lateinit var additionalFieldsContainer: View
    private lateinit var fieldsContainer: LinearLayout
    private lateinit var action1Button: Button
    private lateinit var action2Button: Button
    private lateinit var action3Button: Button
    private lateinit var container: View
    private lateinit var jobIdLabel: TextView
    private lateinit var jobIdText: TextView

    private lateinit var workerMessageText: TextView
    private lateinit var workerMessageCard: View
    private lateinit var workerMessageLabel: TextView
    private lateinit var workerMessageContainer: View

    /**
     * Built from the feature config. It supplies the offline-mode and time-enabled switches that
     * bindJob and the transition dialog check.
     */
    private lateinit var settings: JobInfo
    /**
     * Arguments are required, and the feature named by "feature_id" must exist in the
     * organisation; otherwise the !! calls throw before any view is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val serializedJob = args.getString("item")
        // A non-blank serialized "item" wins, and the job is ready at once. Only without it is
        // "item_id" read, so exactly one of job and itemId is set here.
        if (StringUtils.isValid(serializedJob)) {
            job = Job(JsonHelper.parseJsonObject(serializedJob!!))
        } else {
            itemId = args.getString("item_id")
        }

        featureId = args.getString("feature_id")
        localiser = LocalizedStrings(activity!!, level)
        val feature = OrganisationService(activity!!, level).getOrganisation().getFeature(featureId!!)
        jobsLoader = JobConfigFeature(activity!!, featureId!!, level)
        settings = JobInfo(feature!!.config)
        jobRepository = JobLogsFeed(activity!!, featureId!!, level, true)
    }

    /**
     * Pairs with the registration in onViewCreated, so events stop before the bound views go away.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * greenrobot EventBus delivers PostEvent here by the onEvent method name. Only events of the
     * job type whose parsed id equals the shown job's id replace it; any other event is ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Job.eventType()) {
            val updatedJob = Job(JsonHelper.parseJsonObject(event.item))
            if (updatedJob.id == job!!.id) {
                job = updatedJob
                bindJob()
            }
        }
    }


    /**
     * Registering here rather than in onCreate ties event delivery to the lifetime of the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.worker_job
    }

    /**
     * With a job from the arguments it binds at once. Otherwise it starts the fetch by itemId,
     * whose callback binds later.
     */
    override fun initViews() {
        if (job != null) {
            bindJob()
        } else {
            loadData(true)
        }
        hideProgressWheel()
    }

    /**
     * Each listener reads job when clicked rather than when attached, so it acts on whatever job
     * the last bind showed.
     */
    override fun setupViews() {
        phoneIcon.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                try {
                    // A missing or empty phone number makes the tap do nothing.
                    val phoneNo = job!!.customerPhone ?: return

                    if (phoneNo.length == 0) {
                        return
                    }

                    // The call is recorded first, as an ItemRef holding the signed-in attendee id
                    // and the job id. Then ACTION_DIAL opens the dialer with the number filled in,
                    // without placing the call.
                    val callRepository = JobRepository(activity!!, featureId!!, level)
                    callRepository.save(ItemRef(JsonObjectBuilder().putString("user_id", PreferenceStore.getAttendeeIdentity(activity!!, level)).putString("item_id",
                            job!!.id).json))

                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + job!!.customerPhone)
                    startActivity(intent)
                } catch (e: Exception) {
                    // Any failure in recording or dialing is only logged; the user sees no
                    // message.
                    Log.e("ExhibitorFragment", "Call Swahaa!", e)
                }

            }
        })

        emailIcon.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                try {
                    // A missing or empty email address makes the tap do nothing.
                    val emailAddress = job!!.customerEmail ?: return

                    if (emailAddress.length == 0) {
                        return
                    }

                    // ACTION_SEND with the address in EXTRA_EMAIL, shown through a chooser so the
                    // user picks the mail app.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "plain/text"
                    IntentBuilder(intent)
                            .putStringArray(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                            .apply()
                    startActivity(Intent.createChooser(intent, "Send Email"))

                } catch (e: Exception) {
                    Log.e("ExhibitorFragment", "Email Swahaa!", e)
                }

            }
        })

        notesCard.setOnClickListener {
            // The whole current job is passed serialized as "item", so the notes screen starts
            // from this screen's copy.
            val intent = Intent(activity, JobNotesModalActivity::class.java)
            val args = IntentBuilder(intent)
                    .withLevel(level)
                    .putString("feature_id", featureId)
                    .putString("item", job!!.toString())
            args.apply()
            startActivity(intent)
        }

        // The customer signs on the worker's device, in a state that shows the signature
        signatureCard.setOnClickListener {
            // The job is passed serialized the same way as for notes.
            val intent = Intent(activity, SignatureModalActivity::class.java)
            IntentBuilder(intent).withLevel(level).putString("feature_id", featureId).putString("item", job!!.toString()).apply()
            startActivity(intent)
        }
    }

    /**
     * Despite its name, this loads no data. It only looks up views and assigns the lateinit
     * fields, so it must run before refresh or bindJob touches any of them, or those calls throw
     * on uninitialized properties.
     */
    override fun loadData() {
        container = view!!.findViewById(R.id.container)
        card = view!!.findViewById(R.id.card)
        titleText = view!!.findViewById<View>(R.id.title) as TextView

        jobStateText = view!!.findViewById<View>(R.id.job_state) as TextView

        jobIdLabel = view!!.findViewById<View>(R.id.job_id_label) as TextView
        jobIdText = view!!.findViewById<View>(R.id.job_id) as TextView

        customerCard = view!!.findViewById(R.id.customer_card)
        val customerImage = view!!.findViewById<View>(R.id.image) as ImageView
        contactNameText = view!!.findViewById<View>(R.id.name) as TextView
        phoneIcon = view!!.findViewById<View>(R.id.phone_icon) as ImageView
        emailIcon = view!!.findViewById<View>(R.id.email_icon) as ImageView

        scheduledTimeCard = view!!.findViewById(R.id.scheduled_time_card)
        scheduledTimeText = view!!.findViewById<View>(R.id.scheduled_time) as TextView
        scheduledTimeIcon = view!!.findViewById<View>(R.id.scheduled_time_icon) as ImageView

        amountContainer = view!!.findViewById(R.id.amount_container)
        amountCard = view!!.findViewById(R.id.amount_card)
        amountText = view!!.findViewById<View>(R.id.amount) as TextView
        amountLabel = view!!.findViewById<View>(R.id.amount_label) as TextView

        signatureContainer = view!!.findViewById(R.id.signature_container)
        signatureCard = view!!.findViewById(R.id.signature_card)
        signatureImage = view!!.findViewById<View>(R.id.signature) as ImageView
        signatureLabel = view!!.findViewById<View>(R.id.signature_label) as TextView

        notesContainer = view!!.findViewById(R.id.notes_container)
        notesCard = view!!.findViewById(R.id.notes_card)
        notesText = view!!.findViewById<View>(R.id.notes) as TextView
        notesLabel = view!!.findViewById<View>(R.id.notes_label) as TextView
        notesIcon = view!!.findViewById<View>(R.id.notes_icon) as ImageView

        addressText = view!!.findViewById<View>(R.id.address) as TextView
        addressCard = view!!.findViewById(R.id.address_card)
        addressLabel = view!!.findViewById<View>(R.id.address_label) as TextView

        workerMessageContainer = view!!.findViewById(R.id.worker_message_container)
        workerMessageText = view!!.findViewById<View>(R.id.worker_message) as TextView
        workerMessageCard = view!!.findViewById(R.id.worker_message_card)
        workerMessageLabel = view!!.findViewById<View>(R.id.worker_message_label) as TextView

        additionalFieldsContainer = view!!.findViewById(R.id.additional_fields_container)
        customerContainer = view!!.findViewById(R.id.customer_container)
        fieldsContainer = view!!.findViewById<View>(R.id.fields_container) as LinearLayout

        action1Button = view!!.findViewById<View>(R.id.act1) as Button
        action2Button = view!!.findViewById<View>(R.id.act2) as Button
        action3Button = view!!.findViewById<View>(R.id.act3) as Button

    }

    /**
     * Applies theme styles, tinted icons and fixed labels. It uses no job data, so it does not
     * depend on the job having loaded.
     */
    override fun refresh() {
        themer.applyCardStyle(card, Arrays.asList(titleText, jobIdText, jobIdLabel), ArrayList())
        themer.applyOutlinedTextStyle(jobStateText)
        // Dims the job id caption against its value.
        jobIdLabel.alpha = 0.5f

        themer.applyCardStyle(workerMessageCard, Arrays.asList(workerMessageText, workerMessageLabel), ArrayList())
        themer.applyCardStyle(addressCard, Arrays.asList(addressText, addressLabel), ArrayList())
        themer.applyCardStyle(customerCard, Arrays.asList(contactNameText), ArrayList())
        themer.applyCardStyle(scheduledTimeCard, Arrays.asList(scheduledTimeText), ArrayList())
        themer.applyCardStyle(amountCard, Arrays.asList(amountText, amountLabel), ArrayList())
        themer.applyCardStyle(signatureCard, Arrays.asList(signatureLabel), ArrayList())
        themer.applyCardStyle(notesCard, Arrays.asList(notesText, notesLabel), ArrayList())

        phoneIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.phone_black_filled, themer.accentColor))
        emailIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.email_black_filled, themer.accentColor))

        scheduledTimeIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.clock_selected, themer.accentColor))
        notesIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.edit, themer.accentColor))

        // The first and third action buttons get the accent style and the second gets the plain
        // style, whichever transitions fill them.
        themer.applyAccentButtonStyle(Arrays.asList(action1Button, action3Button))
        themer.applyButtonStyle(Arrays.asList(action2Button))

        // bindJob sets the amount, notes and signature labels again when those cards are shown, so
        // the value from the last call stays.
        amountLabel.text = localiser!!.getString("jobs.labels.amount")
        notesLabel.text = localiser!!.getString("jobs.labels.notes")
        addressLabel.text = localiser!!.getString("global.labels.address")

        signatureLabel.text = localiser!!.getString("job.labels.customer_signature")
    }

    /**
     * Rebuilds the whole screen from job, and it can run again for each new job. Every card's
     * visibility is set on both branches, the action buttons are hidden before being refilled, and
     * the fields container is emptied before rows are added.
     */
    private fun bindJob() {
        // In offline mode a pending local log overrides the job. The loop does not stop at the
        // first match, so with logs [pending A, done B, pending C] the job becomes C's.
        if (settings.isOfflineMode()!!) {
            val localJobs = JobLogsFeed(activity!!, featureId!!, level, false)

            // A locally stored log of this job replaces the loaded state
            for (jobLog in localJobs.getLogs(job!!.id)) {
                if (jobLog != null && jobLog.isPending())
                    job = jobLog.job
            }
        }
        // A blank description hides the title instead of showing an empty line.
        titleText.visibility = if (StringUtils.isBlank(job!!.description)) View.GONE else View.VISIBLE
        titleText.text = job!!.description

        jobIdText.text = job!!.referenceId
        jobIdLabel.text = localiser!!.getString("job.labels.job_id")

        // Every visibility flag below depends on job.state, so a transition that changes the state
        // changes which cards appear.
        val jobSettings = jobsLoader.getSettings()
        val additionalFieldsForState = jobSettings.additionalFields.forState(job!!.state)
        val fieldGroupsForState = jobSettings.fieldGroups.forState(job!!.state)
        val defaultFields = jobSettings.defaultJobFields.activeFields
        val customerEmailVisible = defaultFields.isCustomerEmailVisible(job!!.state)
        val customerNameVisible = defaultFields.isCustomerNameVisible(job!!.state)
        val amountVisible = defaultFields.isAmountVisible(job!!.state)
        val notesVisible = defaultFields.isNotesVisible(job!!.state)
        val locationVisible = defaultFields.isLocationVisible(job!!.state)
        val customerPhoneVisible = defaultFields.isCustomerPhoneVisible(job!!.state)
        val signatureVisible = defaultFields.isSignatureVisible(job!!.state)

        val workerMessage = job!!.state.workerMessage
        // A blank message hides the card. The text is only written for a valid message, so a
        // hidden card may keep the previous text.
        workerMessageContainer.visibility = if (StringUtils.isBlank(workerMessage)) View.GONE else View.VISIBLE
        workerMessageLabel.text = localiser!!.getString("job.labels.worker_message")
        if (StringUtils.isValid(workerMessage)) {
            workerMessageText.text = workerMessage
        }
        // The customer card shows if any one of name, email or phone is visible in this state. If
        // the name is blank or hidden, a generic customer label takes its place. For example, with
        // the name hidden but the phone visible, the card shows the generic label with only the
        // phone icon.
        if ((customerEmailVisible || customerNameVisible || customerPhoneVisible)) {
            customerContainer.visibility = View.VISIBLE
            val customerName = if (!StringUtils.isBlank(job!!.customerName) && customerNameVisible) job!!.customerName else localiser!!.getString("job.labels.customer")
            contactNameText.text = customerName

            if (!StringUtils.isBlank(job!!.customerEmail) && customerEmailVisible) {
                emailIcon.visibility = View.VISIBLE
            } else {
                emailIcon.visibility = View.GONE
            }

            if (!StringUtils.isBlank(job!!.customerPhone) && customerPhoneVisible) {
                phoneIcon.visibility = View.VISIBLE
            } else {
                phoneIcon.visibility = View.GONE
            }
        } else {
            customerContainer.visibility = View.GONE
        }

        // The amount needs both a non-null value and visibility in this state.
        if (job!!.amount == null || !amountVisible) {
            amountContainer.visibility = View.GONE
        } else {
            amountContainer.visibility = View.VISIBLE
            amountLabel.text = localiser!!.getString("job.labels.amount")
            amountText.text = job!!.getAmountText()
        }

        if (!signatureVisible) {
            signatureContainer.visibility = View.GONE
        } else {
            signatureContainer.visibility = View.VISIBLE
            signatureLabel.text = localiser!!.getString("job.labels.customer_signature")
            // The signature is fetched only when its URL is non-blank. Otherwise the image view
            // keeps whatever it showed before.
            if (!StringUtils.isBlank(job!!.customerSignatureUrl)) Picasso.get().load(job!!.customerSignatureUrl).into(signatureImage)
        }

        if (!notesVisible) {
            notesContainer.visibility = View.GONE
        } else {
            notesContainer.visibility = View.VISIBLE
            notesLabel.text = localiser!!.getString("jobs.labels.notes")
            notesText.text = job!!.notes
        }

        // Unlike the other sections, this toggles the address card itself rather than a container
        // around it.
        if (StringUtils.isBlank(job!!.locationText) || !locationVisible) {
            addressCard.visibility = View.GONE
        } else {
            addressCard.visibility = View.VISIBLE
            addressText.text = job!!.locationText
        }

        // With time enabled, an English-locale result looks like "Mar 5, 2:30 PM"; without it,
        // "Mar 5". SimpleDateFormat built this way uses the device's default locale and time zone.
        val timeFormat = if (settings.isTimeEnabled()!!) "MMM d, h:mm a" else "MMM d"
        val timeFormatter = SimpleDateFormat(timeFormat)
        scheduledTimeText.text = timeFormatter.format(job!!.time)

        jobStateText.text = job!!.state.title

        // All three start hidden, so only as many buttons appear as there are transitions. Past
        // the third, transitions get no button.
        action1Button.visibility = View.GONE
        action2Button.visibility = View.GONE
        action3Button.visibility = View.GONE

        val user = userService.currentUser
        val buttons = job!!.getWorkerItems(user)
        val transitionCount = buttons.size
        for (i in 0 until transitionCount) {
            // Each listener captures its own transition, so a later rebind assigning new listeners
            // cannot mix them up.
            val transition = buttons[i] as WorkflowTransition
            if (i == 0) {

                action1Button.visibility = View.VISIBLE
                action1Button.text = transition.title
                action1Button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onTransitionSelected(transition)
                    }
                })
            }
            if (i == 1) {
                action2Button.visibility = View.VISIBLE
                action2Button.text = transition.title
                action2Button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onTransitionSelected(transition)
                    }
                })
            }

            if (i == 2) {
                action3Button.visibility = View.VISIBLE
                action3Button.text = transition.title
                action3Button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onTransitionSelected(transition)
                    }
                })
            }
        }


        // The section hides when there are neither loose fields nor groups for this state.
        // Otherwise removeAllViews stops a rebind from stacking duplicate rows.
        if (additionalFieldsForState.size == 0 && fieldGroupsForState.size == 0) {
            additionalFieldsContainer.visibility = View.GONE
        } else {
            fieldsContainer.removeAllViews()
            additionalFieldsContainer.visibility = View.VISIBLE
            val layoutInflater = LayoutInflater.from(activity)
            val fieldCount = additionalFieldsForState.size
            for (i in 0 until fieldCount) {
                // Each cell is added to the container before it is bound, and bindAdditionalField
                // may then hide it when the job has no value for the field.
                val cell = layoutInflater.inflate(R.layout.job_additional_field, null, false)
                val value = job!!.getAdditionalField(additionalFieldsForState.get(i).id)
                fieldsContainer.addView(cell)
                bindAdditionalField(additionalFieldsForState, i, cell, value)
            }

            for (fieldGroup in fieldGroupsForState) {
                val fieldHeading = layoutInflater.inflate(R.layout.user_field_group, null, false)
                val groupTitle = fieldHeading.findViewById<View>(R.id.group_name) as TextView
                val filledText = fieldHeading.findViewById<View>(R.id.group_filled) as TextView
                val requiredText = fieldHeading.findViewById<View>(R.id.star) as TextView
                val expandCollapseIcon = fieldHeading.findViewById<View>(R.id.exapand_collapse_icon) as ImageView
                // The group heading is display-only here, so its required star, filled count and
                // expand icon stay hidden.
                requiredText.visibility = View.GONE
                filledText.visibility = View.GONE
                expandCollapseIcon.visibility = View.GONE
                groupTitle.setTextColor(themer.lightTextColor)
                groupTitle.text = fieldGroup.name
                fieldsContainer.addView(fieldHeading)

                // Only the group's fields for the job's current state are listed, in the order the
                // group returns them.
                val fieldsInGroup = fieldGroup.getOptionalFieldsForState(job!!.state)
                val groupFieldCount = fieldsInGroup.size
                for (i in 0 until groupFieldCount) {
                    val cell = layoutInflater.inflate(R.layout.job_additional_field, null, false)
                    val value = job!!.getAdditionalField(fieldsInGroup.get(i).id)
                    fieldsContainer.addView(cell)
                    bindAdditionalField(fieldsInGroup, i, cell, value)
                }
            }
        }
    }

    /**
     * Reads fresh settings rather than the ones cached in jobsLoader. If the transition has any
     * fields to fill (additional, default, or optional groups), the editor gets the job and
     * transition serialized and this activity finishes, so the worker does not come back to this
     * screen. Otherwise a confirmation dialog handles it here.
     */
    private fun onTransitionSelected(transition: WorkflowTransition) {
        val jobSettings = JobConfigFeature(this@WorkerJobFragment.activity!!, featureId!!, level).getSettings()
        if (jobSettings.additionalFields.hasFieldsFor(transition) || jobSettings.defaultJobFields.hasFieldsFor(transition) || jobSettings.hasOptionalFieldGroupsFor(transition)) {
            val intent = Intent(activity, EditAdditionalJobFieldsActivity::class.java)
            IntentBuilder(intent)
                    .withLevel(level)
                    .putString("feature_id", featureId)
                    .putString("job", job!!.toString())
                    .putString("job_transition", transition.toString())
                    .apply()
            activity!!.startActivity(intent)
            activity!!.finish()
        } else {
            val alertDialog = AlertDialog.Builder(activity!!)
            // A blank notice falls back to the confirm label plus the title, for example "Confirm
            // Start Job".
            var workerNotice: String? = transition.workerNotice
            if (StringUtils.isBlank(workerNotice)) {
                workerNotice = localiser!!.getString("job_form.labels.confirm") + " " + transition.title
            }
            alertDialog.setMessage(workerNotice)
            alertDialog.setTitle(localiser!!.getString("job_form.labels.confirm"))
            alertDialog.setPositiveButton(localiser!!.getString("job_form.labels.submit")) { _, _ ->
                val jobJson = JsonHelper.parseJsonObject(this@WorkerJobFragment.job!!.toString())
                JsonHelper.putJsonObject(jobJson, "additional_fields", this@WorkerJobFragment.job!!.getAdditionalFields())
                val jobNote = JsonObjectBuilder()
                        .putObject("job", jobJson)
                        .putObject("job_transition", JsonHelper.parseJsonObject(transition.toString()))
                        .putString("item_id", this@WorkerJobFragment.job!!.id)
                        .json
                // In offline mode the log is handed to saveJobLog, and the screen rebinds from the
                // submitted JSON without waiting; the callbacks only show toasts. On that rebind,
                // bindJob's offline check looks for pending local logs for this job id.
                if (this@WorkerJobFragment.settings.isOfflineMode()!!) {
                    jobRepository.saveJobLog(JobNote(jobNote), object : ResultCallback<String> {

                        override fun onFailure(messages: List<String>) {
                            ToastUtil.showAlertToast(activity, transition.title + " Failed to Sync, It is saved locally!")
                        }

                        override fun onSuccess(item: String) {
                            ToastUtil.showLongToast(activity, transition.title + " Successful!")
                        }
                    })
                    this@WorkerJobFragment.job = Job(jobJson)
                    bindJob()
                } else {
                    // Online, the job is replaced and rebound only when the submit succeeds, using
                    // the job string the callback returns. On failure only a toast appears, and
                    // the shown job stays as it was.
                    jobRepository.submitJobLog(JobNote(jobNote), object : ResultCallback<String> {

                        override fun onFailure(messages: List<String>) {
                            ToastUtil.showAlertToast(activity, transition.title + " Failed to Sync, It is saved locally!")
                        }

                        override fun onSuccess(item: String) {
                            this@WorkerJobFragment.job = Job(JsonHelper.parseJsonObject(item))
                            bindJob()
                            ToastUtil.showLongToast(activity, transition.title + " Successful!")
                        }
                    })
                }
            }
            // Cancel only closes the dialog; nothing is saved.
            alertDialog.setNegativeButton(localiser!!.getString("global.labels.cancel")) { _, _ -> }
            alertDialog.create().show()
        }
    }

    /**
     * Hides the content and any retry overlay, shows the loading overlay, then fetches the job by
     * itemId. itemId must be set, meaning the arguments carried no serialized job.
     */
    override fun loadData(currentTimeZone: Boolean) {
        container.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()
        val repository = JobDetailsRepository(activity!!, featureId!!, level)
        repository.fetchJob(itemId!!, object : ResultCallback<Job> {

            override fun onFailure(messages: List<String>) {
                // A failure leaves the content hidden and shows the retry overlay instead of the
                // loading one.
                ToastUtil.showToast(activity, localiser!!.getString("session.message.error"))
                loadingOverlay.visibility = View.GONE
                retryOverlay.visibility = View.VISIBLE
            }

            override fun onSuccess(item: Job) {
                // The result is dropped when the fragment is no longer attached, so a late
                // response does not write into missing views.
                if (!isAttached()) {
                    return
                }
                job = item
                bindJob()
                loadingOverlay.visibility = View.GONE
                container.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Binds one row for the field at position. The field list and the job's stored value are
     * resolved by the caller, and the cell must already come from the job_additional_field layout.
     */
    private fun bindAdditionalField(additionalJobFields: TaskList, position: Int, cell: View, fieldValue: String?) {
        val field = additionalJobFields[position] as JobAdditionalField
        val card = cell.findViewById<View>(R.id.card)
        val text = cell.findViewById<View>(R.id.text) as TextView
        val wvImage = cell.findViewById<ImageView>(R.id.image)
        val label = cell.findViewById<View>(R.id.label) as TextView
        themer.applyCardStyle(card, Arrays.asList(label, text), ArrayList())

        label.text = field.name
        // No value hides the whole cell, so empty fields take no space in the list.
        if (StringUtils.isBlank(fieldValue)) {
            cell.visibility = View.GONE
            text.text = localiser!!.getString("job.labels.no_data")
            wvImage.visibility = View.GONE
        } else {
            cell.visibility = View.VISIBLE

            // The stored value is passed through resolveOptionLabels, and the result is what gets
            // shown or loaded.
            val resolvedFieldValue = field.resolveOptionLabels(fieldValue!!)

            // For these two data types the resolved value is loaded as an image URL instead of
            // being shown as text. Tapping the image opens it full screen in
            // ShowImageModalActivity.
            if (field.isDataType9 || field.isDataType10) {
                text.visibility = View.GONE
                wvImage.visibility = View.VISIBLE
                Picasso.get().load(resolvedFieldValue).into(wvImage)
                wvImage.setOnClickListener {
                    val intent = Intent(activity, ShowImageModalActivity::class.java)
                    val args = IntentBuilder(intent)
                            .withLevel(level)
                            .putString("url", resolvedFieldValue)
                    args.apply()
                    activity!!.startActivity(intent)
                }
            } else {
                text.visibility = View.VISIBLE
                wvImage.visibility = View.GONE
                text.text = resolvedFieldValue
            }
        }
    }

    /**
     * Left empty so hiding the progress wheel triggers nothing further on this screen.
     */
    override fun onProgressHidden() {}

}
