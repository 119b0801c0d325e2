/*
 * Shows one job to its customer. The job comes serialised in the "item" argument and is parsed in
 * onCreate. When that argument is empty, the job is fetched by item id through JobRepository2 in
 * loadData(refresh). Either way, bindJob writes the job into every card, and bindActions then
 * offers the customer's workflow transitions or the rating. bindJob and initViews rely on the
 * lateinit views that loadData() assigns, so loadData() has to run before them. While the view
 * exists, the fragment listens on EventBus for job PostEvents and re-binds when an updated copy of
 * its own job arrives.
 */
package io.aida.plato.activities.workforce

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingFragment
import io.aida.plato.feature.JobRepository2
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.Job
import io.aida.plato.models.WorkflowTransition
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import java.text.SimpleDateFormat
import java.util.Arrays

// A customer's job: its state and details, the assigned worker, the next steps the customer may take and the rating.
class CustomerJobFragment : LoadingFragment() {

    /**
     * Null until a serialised job is given or the fetch succeeds; bindJob returns early while it
     * is null.
     */
    private var job: Job? = null
    /**
     * Workforce feature settings. If the feature is not found, JobInfo gets a null config and
     * falls back to defaults, for example time_enabled true.
     */
    private lateinit var settings: JobInfo

    private lateinit var container: View
    private lateinit var card: View
    private lateinit var titleText: TextView
    private lateinit var jobStateText: TextView
    private lateinit var jobIdLabel: TextView
    private lateinit var jobIdText: TextView
    private lateinit var messageContainer: View
    private lateinit var messageCard: View
    private lateinit var messageLabel: TextView
    private lateinit var messageText: TextView
    private lateinit var workerContainer: View
    private lateinit var workerCard: View
    private lateinit var workerImage: ImageView
    private lateinit var workerNameText: TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var emailIcon: ImageView
    private lateinit var scheduledTimeCard: View
    private lateinit var scheduledTimeText: TextView
    private lateinit var scheduledTimeIcon: ImageView
    private lateinit var amountContainer: View
    private lateinit var amountCard: View
    private lateinit var amountLabel: TextView
    private lateinit var amountText: TextView
    private lateinit var notesContainer: View
    private lateinit var notesCard: View
    private lateinit var notesLabel: TextView
    private lateinit var notesText: TextView
    private lateinit var addressCard: View
    private lateinit var addressLabel: TextView
    private lateinit var addressText: TextView
    private lateinit var signatureContainer: View
    private lateinit var signatureCard: View
    private lateinit var signatureLabel: TextView
    private lateinit var signatureImage: ImageView
    private lateinit var actionButtons: List<Button>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments. An empty or missing "item" leaves job null, so
        // initViews fetches the job instead.
        val serializedJob = arguments!!.getString("item")
        if (StringUtils.isNotEmpty(serializedJob)) {
            job = Job(JsonHelper.parseJsonObject(serializedJob!!))
        }
        val feature = OrganisationService(activity!!, level).organisation.getFeature(getFeatureId())
        settings = JobInfo(feature?.config)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events arrive only while the views
        // that bindJob writes to exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Called by EventBus for each PostEvent; JobNotesFragment posts one with the returned job
     * after saving notes. Events of other post types or for other job ids are ignored. Nothing
     * happens before a job is loaded, because there is no id to compare against.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Job.POST_TYPE) {
            val updatedJob = Job(JsonHelper.parseJsonObject(event.item))
            if (job != null && updatedJob.id == job!!.id) {
                job = updatedJob
                bindJob()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.worker_job
    }

    override fun loadData() {
        // Only assigns views. Reading any of these lateinit properties before this runs throws
        // UninitializedPropertyAccessException.
        container = view!!.findViewById(R.id.container)
        card = view!!.findViewById(R.id.card)
        titleText = view!!.findViewById(R.id.title)
        jobStateText = view!!.findViewById(R.id.job_state)
        jobIdLabel = view!!.findViewById(R.id.job_id_label)
        jobIdText = view!!.findViewById(R.id.job_id)
        messageContainer = view!!.findViewById(R.id.worker_message_container)
        messageCard = view!!.findViewById(R.id.worker_message_card)
        messageLabel = view!!.findViewById(R.id.worker_message_label)
        messageText = view!!.findViewById(R.id.worker_message)
        // The worker_job layout is shared, so here the customer_* views hold the assigned worker.
        workerContainer = view!!.findViewById(R.id.customer_container)
        workerCard = view!!.findViewById(R.id.customer_card)
        workerImage = view!!.findViewById(R.id.image)
        workerNameText = view!!.findViewById(R.id.name)
        phoneIcon = view!!.findViewById(R.id.phone_icon)
        emailIcon = view!!.findViewById(R.id.email_icon)
        scheduledTimeCard = view!!.findViewById(R.id.scheduled_time_card)
        scheduledTimeText = view!!.findViewById(R.id.scheduled_time)
        scheduledTimeIcon = view!!.findViewById(R.id.scheduled_time_icon)
        amountContainer = view!!.findViewById(R.id.amount_container)
        amountCard = view!!.findViewById(R.id.amount_card)
        amountLabel = view!!.findViewById(R.id.amount_label)
        amountText = view!!.findViewById(R.id.amount)
        notesContainer = view!!.findViewById(R.id.notes_container)
        notesCard = view!!.findViewById(R.id.notes_card)
        notesLabel = view!!.findViewById(R.id.notes_label)
        notesText = view!!.findViewById(R.id.notes)
        addressCard = view!!.findViewById(R.id.address_card)
        addressLabel = view!!.findViewById(R.id.address_label)
        addressText = view!!.findViewById(R.id.address)
        signatureContainer = view!!.findViewById(R.id.signature_container)
        signatureCard = view!!.findViewById(R.id.signature_card)
        signatureLabel = view!!.findViewById(R.id.signature_label)
        signatureImage = view!!.findViewById(R.id.signature)
        // Exactly three action buttons, so bindActions shows at most three transitions.
        actionButtons = Arrays.asList<Button>(view!!.findViewById(R.id.act1), view!!.findViewById(R.id.act2), view!!.findViewById(R.id.act3))
        // These parts of the shared layout are not used on the customer's screen, so they are
        // hidden.
        view!!.findViewById<View>(R.id.additional_fields_container).visibility = View.GONE
        view!!.findViewById<View>(R.id.notes_icon).visibility = View.GONE
    }

    override fun initViews() {
        // A job passed in the arguments is shown at once with no network call; otherwise it is
        // fetched.
        if (job != null) {
            bindJob()
        } else {
            loadData(true)
        }
        hideProgressWheel()
    }

    override fun loadData(refresh: Boolean) {
        // Content and retry are hidden while the fetch runs. On success the content reappears; on
        // error the retry overlay shows instead.
        container.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        JobRepository2(activity!!, getFeatureId(), level).fetchJob(getItemId(), object : ResultCallback<Job> {
            override fun onSuccess(data: Job) {
                // The callback can arrive after the fragment has left its activity. Touching views
                // or the activity then is skipped.
                if (!isAttached()) {
                    return
                }
                job = data
                bindJob()
                loadingOverlay.visibility = View.GONE
                container.visibility = View.VISIBLE
            }

            override fun onError(errors: List<String>) {
                if (!isAttached()) {
                    return
                }
                ToastUtil.showToast(activity, localiser.getString("session.message.error"))
                loadingOverlay.visibility = View.GONE
                retryOverlay.visibility = View.VISIBLE
            }
        })
    }

    override fun setupViews() {
        phoneIcon.setOnClickListener {
            // Read at tap time, so after a job is re-bound from an event the current worker's
            // number is dialled.
            val phone = job?.worker?.phone
            if (StringUtils.isNotEmpty(phone)) {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)))
            }
        }
        emailIcon.setOnClickListener {
            val email = job?.worker?.email
            if (StringUtils.isNotEmpty(email)) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "plain/text"
                // EXTRA_EMAIL takes an array of recipients; the worker is the only one.
                IntentBuilder(intent).putStringArray(Intent.EXTRA_EMAIL, arrayOf(email!!)).apply()
                startActivity(Intent.createChooser(intent, "Send Email"))
            }
        }
    }

    private fun bindJob() {
        // Copies the field into a non-null local so the rest of the method needs no null checks,
        // and returns when nothing is loaded.
        val job = this.job ?: return
        container.visibility = View.VISIBLE
        // A blank description hides the title entirely instead of leaving an empty line.
        titleText.visibility = if (StringUtils.isBlank(job.description)) View.GONE else View.VISIBLE
        titleText.text = job.description
        jobIdLabel.text = localiser.getString("job.labels.job_id")
        jobIdText.text = job.referenceId
        jobStateText.text = job.state.title

        val customerMessage = job.state.customerMessage
        messageContainer.visibility = if (StringUtils.isBlank(customerMessage)) View.GONE else View.VISIBLE
        messageLabel.text = localiser.getString("job.labels.customer_message")
        messageText.text = customerMessage

        val worker = job.worker
        if (worker == null) {
            workerContainer.visibility = View.GONE
        } else {
            workerContainer.visibility = View.VISIBLE
            workerNameText.text = worker.fullName
            if (StringUtils.isNotEmpty(worker.photoUrl)) {
                // Without a photo URL the default profile drawable is loaded, so a recycled image
                // never keeps an earlier picture.
                Picasso.get().load(worker.photoUrl).into(workerImage)
            } else {
                Picasso.get().load(R.drawable.profile_default).into(workerImage)
            }
            phoneIcon.visibility = if (StringUtils.isBlank(worker.phone)) View.GONE else View.VISIBLE
            emailIcon.visibility = if (StringUtils.isBlank(worker.email)) View.GONE else View.VISIBLE
        }

        val scheduledTime = job.scheduledTime
        if (scheduledTime == null) {
            scheduledTimeCard.visibility = View.GONE
        } else {
            scheduledTimeCard.visibility = View.VISIBLE
            // The pattern depends on time_enabled. For example, a job at 14:30 on 5 March shows
            // "Mar 5, 2:30 PM", or only "Mar 5" when times are off. Month names follow the
            // device's default locale.
            val timeFormat = if (settings.isTimeEnabled()!!) "MMM d, h:mm a" else "MMM d"
            scheduledTimeText.text = SimpleDateFormat(timeFormat).format(scheduledTime)
        }

        if (job.amount == null) {
            amountContainer.visibility = View.GONE
        } else {
            amountContainer.visibility = View.VISIBLE
            amountLabel.text = localiser.getString("job.labels.amount")
            amountText.text = job.getAmountText()
        }

        if (StringUtils.isBlank(job.notes)) {
            notesContainer.visibility = View.GONE
        } else {
            notesContainer.visibility = View.VISIBLE
            notesLabel.text = localiser.getString("jobs.labels.notes")
            notesText.text = job.notes
        }

        if (StringUtils.isBlank(job.locationText)) {
            addressCard.visibility = View.GONE
        } else {
            addressCard.visibility = View.VISIBLE
            addressLabel.text = localiser.getString("global.labels.address")
            addressText.text = job.locationText
        }

        if (StringUtils.isBlank(job.customerSignatureUrl)) {
            signatureContainer.visibility = View.GONE
        } else {
            signatureContainer.visibility = View.VISIBLE
            signatureLabel.text = localiser.getString("job.labels.customer_signature")
            Picasso.get().load(job.customerSignatureUrl).into(signatureImage)
        }

        // Actions are rebuilt on every bind, so the buttons match the job's current state after an
        // update event.
        bindActions(job)
    }

    // The customer's next steps from the job's state, or the rating once the job is complete
    private fun bindActions(job: Job) {
        // Every button is hidden first, so a button left over from an earlier state or a longer
        // transition list does not stay visible.
        for (button in actionButtons) {
            button.visibility = View.GONE
        }
        // A job complete for the customer offers only the rating button; its transitions are not
        // shown.
        if (job.isCustomerComplete) {
            val rateButton = actionButtons[0]
            rateButton.visibility = View.VISIBLE
            rateButton.text = localiser.getString("job.labels.rate")
            rateButton.setOnClickListener {
                val intent = Intent(activity, CustomerJobRatingModalActivity::class.java)
                IntentBuilder(intent)
                        .withLevel(level)
                        .putString("feature_id", getFeatureId())
                        .putString("job", job.toString())
                        .putString("job_id", job.id)
                        .apply()
                startActivity(intent)
            }
            return
        }
        // For example, five transitions show the first three on act1 to act3, and a single
        // transition shows only act1.
        val transitions = job.getCustomerItems(userService.currentUser)
        for (i in 0 until Math.min(transitions.size, actionButtons.size)) {
            val transition = transitions[i] as WorkflowTransition
            val button = actionButtons[i]
            button.visibility = View.VISIBLE
            button.text = transition.title
            // The listener captures this bind's job and transition. A later bind replaces it, so a
            // stale transition is not sent.
            button.setOnClickListener {
                val intent = Intent(activity, EditAdditionalJobFieldsActivity::class.java)
                IntentBuilder(intent)
                        .withLevel(level)
                        .putString("feature_id", getFeatureId())
                        .putString("job", job.toString())
                        .putString("job_transition", transition.toString())
                        .putBoolean("is_customer", true)
                        .putBoolean("select_store", transition.isSelectWorkforceStore)
                        .apply()
                startActivity(intent)
            }
        }
    }

    override fun refresh() {
        // Applies only theme styling; no job data is written here.
        themer.applyCardStyle(card, Arrays.asList(titleText, jobIdText, jobIdLabel), ArrayList())
        themer.applyOutlinedTextStyle(jobStateText)
        // Dims the label so the job id itself stands out.
        jobIdLabel.alpha = 0.5f
        themer.applyCardStyle(messageCard, Arrays.asList(messageText, messageLabel), ArrayList())
        themer.applyCardStyle(workerCard, Arrays.asList(workerNameText), ArrayList())
        themer.applyCardStyle(scheduledTimeCard, Arrays.asList(scheduledTimeText), ArrayList())
        themer.applyCardStyle(amountCard, Arrays.asList(amountText, amountLabel), ArrayList())
        themer.applyCardStyle(notesCard, Arrays.asList(notesText, notesLabel), ArrayList())
        themer.applyCardStyle(addressCard, Arrays.asList(addressText, addressLabel), ArrayList())
        themer.applyCardStyle(signatureCard, Arrays.asList(signatureLabel), ArrayList())
        // The icons are tinted with the theme accent colour at runtime, in place of their drawable
        // colour.
        phoneIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.phone_black_filled, themer.accentColor))
        emailIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.email_black_filled, themer.accentColor))
        scheduledTimeIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.clock_selected, themer.accentColor))
        themer.applyAccentButtonStyle(actionButtons)
    }

    override fun onProgressHidden() {}
}
