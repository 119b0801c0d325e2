/*
 * Shows one job, the worker assigned to it and a form for rating it. The job arrives either as
 * JSON in the fragment arguments or as an id that initViews fetches through JobRepository2.
 * bindJob copies the current job into the views that loadData looked up. It runs once the job is
 * available and again from onEvent when an EventBus PostEvent carries a newer copy of the same
 * job. The fragment listens for those events from onViewCreated until onDestroyView. Tapping rate
 * builds a JobFeedback, hands it to JobRatingFeature's save and closes the host activity.
 */
package io.aida.plato.activities.workforce

import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.feature.JobConfigFeature
import io.aida.plato.feature.JobRatingFeature
import io.aida.plato.feature.JobRepository2
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.base.Saver
import io.aida.plato.models.Job
import io.aida.plato.models.JobFeedback
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Arrays

class JobRatingFragment : BaseFragment() {
    /**
     * Set in onCreate when the arguments carry job JSON, otherwise by the fetch in initViews;
     * bindJob and the rate click both read it.
     */
    private lateinit var job: Job
    /**
     * Only set when no job JSON was passed, and then required by the fetch in initViews.
     */
    private var jobId: String? = null
    private var featureId: String? = null
    private lateinit var cardView: View
    private lateinit var descriptionText: TextView
    private lateinit var jobIdText: TextView
    private lateinit var jobIdLabel: TextView
    private lateinit var categoryText: TextView
    private lateinit var ratingCard: View
    private lateinit var ratingBar: RatingBar
    private lateinit var feedbackEdit: EditText
    private lateinit var rateButton: Button
    private lateinit var workerContainer: View
    private lateinit var avatarView: ImageView
    private lateinit var nameText: TextView
    private lateinit var designationText: TextView
    private lateinit var companyText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was created without arguments.
        val bundle = arguments!!

        val jobJson = bundle.getString("job")
        // A missing or empty "job" string falls back to loading by "job_id".
        if (StringUtils.isNotEmpty(jobJson)) {
            job = Job(JsonHelper.parseJsonObject(jobJson!!))
        } else {
            jobId = bundle.getString("job_id")
        }
        featureId = bundle.getString("feature_id")
        JobConfigFeature(activity!!, featureId!!, level)
    }

    override fun onDestroyView() {
        // Balances the register in onViewCreated, so no events reach the fragment once its views
        // are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Posts of any other object type, or for a different job id, are ignored; a match replaces job
     * and rebinds the views.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Job.objectType) {
            val updatedJob = Job(JsonHelper.parseJsonObject(event.item))
            if (updatedJob.id == job.id) {
                job = updatedJob
                bindJob()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initViews() {
        // Tells the JSON-argument path, where job is already set, apart from the id path, which
        // must fetch first.
        if (this::job.isInitialized) {
            bindJob()
            hideProgressWheel()
        } else {
            val repository = JobRepository2(activity!!, featureId!!, level)
            repository.fetchJob(jobId!!, object : ResultCallback<Job> {
                override fun onSuccess(data: Job) {
                    job = data
                    bindJob()
                    hideProgressWheel()
                }

                // The rate button is disabled and dimmed, so no rating can be sent for a job that
                // never loaded.
                override fun onError(errors: List<String>) {
                    hideProgressWheel()
                    rateButton.isEnabled = false
                    rateButton.alpha = 0.7F
                    ToastUtil.showToast(activity, localiser.getString("session.message.error"))
                }
            })
        }
    }

    override fun setupViews() {
        rateButton.setOnClickListener {
            // Disabled at once so a second tap cannot submit again before the activity finishes.
            rateButton.isEnabled = false
            rateButton.alpha = 0.7F

            val context = activity!!
            val jobRatingFeature: Saver<JobFeedback> = JobRatingFeature(context, featureId!!, level)
            val rating = ratingBar.rating
            val feedback = feedbackEdit.text.toString()
            val builder = JsonObjectBuilder()
            builder.putString("job_id", job.id)
            // RatingBar gives a Float, so 3.5 stars is sent as "3.5"; every field goes into the
            // JSON as a string.
            builder.putString("rating", rating.toString())
            builder.putString("feedback", feedback)
            val jsonObject = builder.json
            val jobFeedback = JobFeedback(jsonObject)
            // Nothing waits for save to finish: the toast and finish happen right after the call.
            jobRatingFeature.save(jobFeedback)

            ToastUtil.showLongToast(activity, "Thank you for your rating")
            activity!!.finish()
        }
    }

    override fun loadData() {
        // Requires the view to exist; these lookups fill the lateinit fields that bindJob,
        // setupViews and refresh read.
        cardView = view!!.findViewById(R.id.card)
        descriptionText = view!!.findViewById(R.id.description)
        jobIdText = view!!.findViewById(R.id.job_id)
        jobIdLabel = view!!.findViewById(R.id.job_id_label)
        categoryText = view!!.findViewById(R.id.category)
        ratingCard = view!!.findViewById(R.id.rating_card)
        ratingBar = view!!.findViewById(R.id.rating)
        feedbackEdit = view!!.findViewById(R.id.feedback_edit)
        rateButton = view!!.findViewById(R.id.rate)
        workerContainer = view!!.findViewById(R.id.worker_container)
        avatarView = view!!.findViewById(R.id.image)
        nameText = view!!.findViewById(R.id.name)
        designationText = view!!.findViewById(R.id.designation)
        companyText = view!!.findViewById(R.id.company)
    }

    private fun bindJob() {
        descriptionText.text = job.description
        jobIdText.text = job.referenceId
        val categoryName = job.category.title
        // A job whose category has no title shows no category line.
        if (StringUtils.isEmpty(categoryName)) {
            categoryText.visibility = View.GONE
        } else {
            categoryText.visibility = View.VISIBLE
            categoryText.text = categoryName
        }
        val worker = job.worker
        // Each optional view has its visibility set both ways, because bindJob can run again with
        // changed data from onEvent.
        if (worker != null) {
            workerContainer.visibility = View.VISIBLE
            nameText.text = worker.fullName
            val photoUrl = worker.photoUrl
            // With no photo URL, the bundled default image is loaded, so the avatar never keeps an
            // earlier picture.
            if (StringUtils.isNotEmpty(photoUrl)) {
                Picasso.get().load(photoUrl).into(avatarView)
            } else {
                Picasso.get().load(R.drawable.profile_default).into(avatarView)
            }
            val designation = worker.designation
            if (StringUtils.isNotEmpty(designation)) {
                designationText.visibility = View.VISIBLE
                designationText.text = designation
            } else {
                designationText.visibility = View.GONE
            }
            val company = worker.company
            if (StringUtils.isNotEmpty(company)) {
                companyText.visibility = View.VISIBLE
                companyText.text = company
            } else {
                companyText.visibility = View.GONE
            }
        } else {
            // A job with no worker hides the whole worker block.
            workerContainer.visibility = View.GONE
        }
    }

    override fun refresh() {
        // The second, empty list means no text view in this card gets the style that list would
        // apply.
        themer.applyCardStyle(cardView, Arrays.asList<TextView>(descriptionText, jobIdText, jobIdLabel), ArrayList<TextView>())
        categoryText.setTextColor(themer.accentColor)
        themer.applyCardStyle(workerContainer, Arrays.asList<TextView>(nameText, designationText, companyText), ArrayList<TextView>())
        themer.applyCardBackground(ratingCard)
        themer.applyTextStyle(Arrays.asList<TextView>(feedbackEdit))

        // tint the star layer of the rating bar's progress drawable
        val ratingDrawable = ratingBar.progressDrawable
        if (ratingDrawable is LayerDrawable) {
            // In the standard three-layer rating drawable (background, secondary progress,
            // progress), index 2 is the filled stars. SRC_ATOP tints them in the secondary color
            // and keeps the star shapes.
            val progressDrawable = ratingDrawable.getDrawable(2)
            progressDrawable.setColorFilter(themer.secondaryColor, PorterDuff.Mode.SRC_ATOP)
        }

        themer.applyAccentButtonStyle(Arrays.asList(rateButton))
    }

    override fun getLayoutId(): Int {
        return R.layout.customer_job_rating
    }

    /**
     * No-op; the shown job is only replaced through onEvent.
     */
    override fun reload() {
    }
}
