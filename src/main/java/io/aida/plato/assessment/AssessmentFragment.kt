/*
 * Shows an assessment's questions in a ViewPager with previous and next controls, and on the last
 * question asks the user to submit. initViews looks up the assessment in a lesson list or a unit
 * list, depending on the feature type. If it is not found there, loadData fetches it by item id.
 * Each assessment found or fetched builds the pager. Answers are saved by the question fragments
 * through AssessmentAnswersService. submitAssessment marks the stored result complete, posts a
 * PostEvent on EventBus and finishes the activity. updateNavigation needs `feature` set and runs
 * after each page change.
 */
package io.aida.plato.assessment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.LoadingFragment
import io.aida.plato.feature.AssessmentAnswersService
import io.aida.plato.feature.Assessments
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.LessonList
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentResult
import io.aida.plato.models.EntryList2
import io.aida.plato.models.UnitList
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.DateUtil
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import org.json.JSONObject
import java.util.Arrays

class AssessmentFragment : LoadingFragment() {
    /**
     * The assessment being shown, null until a load sets it; most methods force-unwrap it, so they
     * may only run after initViews or loadData has filled it.
     */
    private var feature: Assessment? = null
    private lateinit var pagerAdapter: AssessmentPagerAdapter
    private lateinit var questionsPager: ViewPager
    private lateinit var contentContainer: View
    private lateinit var nextButton: ImageView
    private lateinit var previousButton: ImageView
    private lateinit var previousContainer: RelativeLayout
    private lateinit var nextContainer: RelativeLayout
    private lateinit var finishText: TextView
    private lateinit var assessmentFetcher: Assessments
    /**
     * Reassigned on each findOrCreateResult call; submitAssessment uses its own local instance
     * instead.
     */
    private lateinit var localAssessments: AssessmentAnswersService
    private lateinit var learningModuleFetcher: LessonList

    /**
     * Returns the stored answers for the current assessment, or a new result holding only the
     * assessment id and an empty answers object; the new result is not saved here.
     */
    private fun findOrCreateResult(): AssessmentResult {
        localAssessments = AssessmentAnswersService(activity!!, featureId!!, level)

        var assessment = localAssessments.findAnswers(feature!!.identity)

        if (assessment == null) {
            val builder = JsonObjectBuilder().apply {
                putString("assessment_id", feature!!.identity)
                putObject("assessment_answers", JSONObject())
            }
            assessment = AssessmentResult(builder.json)
        }

        return assessment
    }

    // True when the user has access and the stored answers are already marked complete
    private fun isAlreadySubmitted(): Boolean {
        // The access check comes first, so a user without access never reads the stored answers.
        if (!AccessGuard.isAllowed(activity, level)) {
            return false
        }

        val assessment = findOrCreateResult()

        return assessment.isComplete
    }

    private fun setupPager() {
        // Builds a new adapter from the current feature; each call replaces the adapter and resets
        // the controls to the first question.
        pagerAdapter = AssessmentPagerAdapter(childFragmentManager, level, activity!!, featureId!!, feature!!)
        questionsPager.adapter = pagerAdapter
        updateNavigation(0)
    }

    /**
     * Needs answers already stored for this assessment (force-unwrapped below). It keeps the saved
     * start time, sets the end time to now in seconds and sets is_complete, so isAlreadySubmitted
     * returns true afterwards.
     */
    private fun submitAssessment() {
        val localAssessments = AssessmentAnswersService(activity!!, featureId!!, level)
        val tempAssessment = localAssessments.findAnswers(feature!!.identity)
        val builder = JsonObjectBuilder().apply {
            putString("assessment_id", feature!!.identity)
            putObject("assessment_answers", tempAssessment!!.answers)
            putLong("start_time", tempAssessment.startTime)
            putLong("end_time", DateUtil.secondsSinceEpoch())
            putBoolean("is_complete", true)
        }

        localAssessments.save(AssessmentResult(builder.json))

        // Tells EventBus subscribers that this assessment changed, then closes the hosting
        // activity.
        EventBus.getDefault().post(PostEvent(feature!!.toString(), Assessment.postType()))

        activity!!.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The feature_id argument is required; without it the force unwrap throws.
        featureId = arguments!!.getString("feature_id")!!
        assessmentFetcher = Assessments(activity!!, featureId!!, level)
        learningModuleFetcher = LessonList(activity!!, featureId!!, level)
    }

    override fun initViews() {
        // The feature type picks the source: a LearningModule is searched as a node in lesson
        // entries, anything else in the assessments unit list, both by itemId.
        val feature = level.createHandler(activity!!).app.getFeature(featureId!!)
        if (feature!!.isType("LearningModule")) {
            learningModuleFetcher.load(object :
                GuardedDispatcher<EntryList2>(this@AssessmentFragment) {
                override fun onDispatch(success: Boolean, data: EntryList2) {
                    this@AssessmentFragment.feature = data.findNodeById(itemId)
                    if (this@AssessmentFragment.feature == null) {
                        // Not in the list, so the assessment is fetched directly, with the loading
                        // overlay shown.
                        loadData(true)
                    } else {
                        setupPager()
                    }
                    hideProgressWheel()
                }
            })
        } else {
            assessmentFetcher.load(object :
                GuardedDispatcher<UnitList>(this@AssessmentFragment) {
                override fun onDispatch(success: Boolean, data: UnitList) {
                    this@AssessmentFragment.feature = data.findByItemId(itemId)
                    if (this@AssessmentFragment.feature == null) {
                        loadData(true)
                    } else {
                        setupPager()
                    }
                    hideProgressWheel()
                }
            })
        }
    }

    /**
     * Fetches a single assessment by itemId. With reload, it hides the content and retry views and
     * shows the loading overlay until the callback answers.
     */
    override fun loadData(reload: Boolean) {
        if (reload) {
            contentContainer.visibility = View.GONE
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
        }

        assessmentFetcher.load(itemId!!, object : ResultCallback<String> {
            override fun onError(errors: List<String>) {
                // Results that arrive after the fragment is detached are ignored, so no view is
                // touched once it is gone.
                if (isAttached()) {
                    ToastUtil.showAlertToast(activity, localiser.getString("assessment.message.error"))
                    if (reload) {
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSuccess(data: String) {
                if (isAttached()) {
                    val feature = this@AssessmentFragment.feature
                    val assessment = Assessment(JsonHelper.parseJsonObject(data))
                    // The pager is rebuilt only when the fetched assessment differs from the
                    // current one by Assessment equality. If `feature` is still null, the first
                    // fetch always builds it; an unchanged fetch keeps the current page.
                    if (assessment != feature) {
                        this@AssessmentFragment.feature = assessment
                        setupPager()
                    }

                    if (reload) {
                        loadingOverlay.visibility = View.GONE
                        contentContainer.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun setupViews() {
        // Saves the current question's answer first. Then it moves to the next page, or on the
        // last question offers submission.
        nextContainer.setOnClickListener {
            val position = questionsPager.currentItem
            // With maxQuestions 5, the last position is 4.
            val lastQuestion = position == feature!!.maxQuestions - 1

            // Save Answer
            val questionFragment = pagerAdapter.getFragment(position)
            questionFragment.submit()

            if (lastQuestion) {
                // For a closed or already submitted assessment, the answer is still saved but no
                // dialog is shown.
                if (feature!!.isClosed || isAlreadySubmitted()) {
                    return@setOnClickListener
                } else {
                    val builder = AlertDialog.Builder(activity!!)
                    builder.setMessage(localiser.getString("assessment.message.finish"))
                    builder.setPositiveButton(localiser.getString("assessment.labels.submit")) { _, _ ->
                        submitAssessment()
                    }
                    // Cancel only dismisses the dialog: answers stay saved but are not marked
                    // complete.
                    builder.setNegativeButton(
                            localiser.getString("assessment.labels.cancel"), CancelClickListener)
                    builder.create().show()
                }
            } else {
                questionsPager.currentItem = position + 1
                updateNavigation(position + 1)
            }
        }

        previousContainer.setOnClickListener {
            // Moves back one page and updates the controls for that position.
            val position = questionsPager.currentItem
            questionsPager.currentItem = position - 1
            updateNavigation(position - 1)
        }
    }

    override fun bindViews() {
        // Must run before setupViews and refresh, which use these lateinit views.
        questionsPager = view!!.findViewById<View>(R.id.assessment_questions_pager) as ViewPager
        contentContainer = view!!.findViewById(R.id.content_container)
        nextButton = view!!.findViewById<View>(R.id.next) as ImageView
        previousButton = view!!.findViewById<View>(R.id.previous) as ImageView
        previousContainer = view!!.findViewById<View>(R.id.previous_container) as RelativeLayout
        nextContainer = view!!.findViewById<View>(R.id.next_container) as RelativeLayout
        finishText = view!!.findViewById<View>(R.id.finish) as TextView
    }

    override fun refresh() {
        super.refresh()
        // Applies theme colours; both arrow icons are tinted with the tertiary text colour.
        themer.applyGradientBackground(view!!)
        themer.applySecondaryBackground(previousContainer)
        themer.applySecondaryStyle(nextContainer, Arrays.asList(finishText), ArrayList())
        nextButton.setImageBitmap(ImageUtils.loadIcon(activity!!, R.drawable.circled_right,  themer.tertiaryTextColor))
        previousButton.setImageBitmap(ImageUtils.loadIcon(activity!!, R.drawable.circled_left, themer.tertiaryTextColor))
    }

    /**
     * Resets both controls to full opacity and the next label. It dims previous on the first page.
     * On the last page it shows the finish label, and dims next when submitting is not possible.
     * With maxQuestions 1, position 0 is both first and last, so previous is dimmed and finish is
     * shown.
     */
    private fun updateNavigation(position: Int) {
        val lastQuestion = feature!!.maxQuestions - 1

        nextContainer.alpha = 1f
        previousContainer.alpha = 1f
        finishText.text = localiser.getString("assessment.labels.next")

        if (position == 0) {
            previousContainer.alpha = 0.5f
        }

        if (position == lastQuestion) {
            finishText.text = localiser.getString("assessment.labels.finish")
            if (feature!!.isClosed || isAlreadySubmitted()) {
                nextContainer.alpha = 0.5f
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.assessment
    }

    override fun onProgressHidden() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
