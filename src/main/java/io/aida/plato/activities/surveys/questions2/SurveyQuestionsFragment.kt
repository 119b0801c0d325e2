/*
 * Runs a survey as a paged sequence of question screens and collects the answers into a
 * JSON-backed SurveyResponse. initViews first looks the survey up in a cached list, a lesson list
 * for LearningModule features and the survey feature's list otherwise, and falls back to fetching
 * it by itemId through loadData(true). Once a survey is known, startOrVerify builds the pager
 * directly for anonymous surveys or goes through AccessGuard first. Answer choices arrive as
 * QuestionAnswer events on the default EventBus, and onEvent writes them into the response keyed
 * by question id. The next and previous containers move the pager and enforce mandatory questions,
 * and on the last page they can lead to submitSurvey, which saves the response marked complete.
 */
package io.aida.plato.activities.surveys.questions2

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.thoughtworks.live2018.R
import io.sentry.Sentry
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.surveys.QuestionAnswer
import io.aida.plato.base.LoadingFragment
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.LessonList
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.SurveyAnswerRepository
import io.aida.plato.feature.SurveyFeature
import io.aida.plato.feature.SurveyRepository
import io.aida.plato.models.EntryList2
import io.aida.plato.models.PostList8
import io.aida.plato.models.SubmitResponse
import io.aida.plato.models.Survey2
import io.aida.plato.models.SurveyResponse
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.SafeRunner
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Arrays
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException

class SurveyQuestionsFragment : LoadingFragment() {

    private lateinit var surveyLoader: SurveyFeature
    private lateinit var answerStore: SurveyRepository

    /**
     * Null until initViews or loadData(showLoading) finds the survey; most members force it with
     * !!, so they can run only after that.
     */
    private var survey: Survey2? = null

    private lateinit var questionsPager: ViewPager
    private lateinit var contentContainer : View

    private lateinit var pagerAdapter: SurveyPagerAdapter

    private lateinit var nextButton: ImageView
    private lateinit var previousButton: ImageView

    private lateinit var previousContainer : RelativeLayout
    private lateinit var nextContainer : RelativeLayout

    private lateinit var finishButton: TextView

    private lateinit var learningModuleLoader : LessonList

    /**
     * Id of the question to open first, read from the arguments in onCreate; it defaults to an
     * empty string when none was given.
     */
    private var questionId: String? = null

    /**
     * Cached response behind the answers getter; for anonymous surveys it is the only copy of the
     * answers until submitSurvey saves it.
     */
    private var surveyAnswers: SurveyResponse? = null

    /**
     * Anonymous surveys keep answers in memory and create an empty response on first use; other
     * surveys load them from SurveyRepository.
     */
    private val answers: SurveyResponse
        get() {
            val survey = this.survey!!
            if (survey.isAnonymousAllowed) {
                if (this.surveyAnswers == null) {
                    this.surveyAnswers = SurveyResponse.create(survey.id)
                }
                return this.surveyAnswers!!
            }
            // Non-anonymous reads rebuild the repository and reload the stored response on every
            // access, replacing whatever was cached.
            this.answerStore = SurveyRepository(this.activity!!, this.featureId!!, this.level)
            this.surveyAnswers = this.answerStore.getSurveyOrEmpty(survey.id)
            // A null result from the repository becomes a fresh empty response for this survey id.
            val result = surveyAnswers ?: SurveyResponse.create(survey.id)
            this.surveyAnswers = result
            return result
        }

    /**
     * Shows the questions, either at once or only after AccessGuard lets the current user through.
     */
    private fun startOrVerify() {
        if (survey!!.isAnonymousAllowed) {
            setupPager()
        } else {
            // Of the three callbacks, the first builds the pager, the second does nothing and the
            // third finishes the hosting activity.
            AccessGuard.runOrFallbackWithSettings(this.activity, this.level, object : Refreshable {
                override fun refresh() {
                    setupPager()
                }
            }, Refreshable { }, object : Refreshable {
                override fun refresh() {
                    activity!!.finish()
                }
            })
        }
    }

    /**
     * Replaces the adapter each time it runs, so a survey reloaded later or a restarted anonymous
     * survey gets fresh question pages.
     */
    private fun setupPager() {
        pagerAdapter = SurveyPagerAdapter(childFragmentManager, level, featureId!!, survey!!)
        questionsPager.adapter = pagerAdapter

        // With a question id from the arguments, the pager opens on that question's index;
        // otherwise it stays on the first page.
        if (StringUtils.hasText(questionId)) {
            val startPosition = survey!!.questions.findIndexById(questionId!!)
            questionsPager.currentItem = startPosition
            updateNavigation(startPosition)
        } else {
            updateNavigation(0)
        }
    }

    /**
     * Saves the response with is_complete set to true; the store used and what happens afterwards
     * depend on whether the survey allows anonymous answers.
     */
    private fun submitSurvey() {
        val survey = this.survey!!

        if (survey.isAnonymousAllowed) {
            val store = SurveyAnswerRepository(activity!!, featureId!!, level)

            val builder = JsonObjectBuilder()
            builder.putString("survey_id", survey.id)
            // The in-memory answers become the saved payload.
            builder.putObject("survey_answers", this.surveyAnswers!!.surveyAnswers)
            builder.putBoolean("is_complete", true)
            store.save(SurveyResponse(builder.json), SubmitCallback())

            // Reset right after saving, so a restarted pager starts with no answers.
            this.surveyAnswers = SurveyResponse.create(survey.id)

            // autoRotate is forced non-null: true shows the survey again from the start, false
            // closes the activity.
            if (survey.autoRotate!!) {
                startOrVerify()
            } else {
                activity!!.finish()
            }
        } else {
            val store = SurveyRepository(activity!!, featureId!!, level)

            // Non-anonymous answers are read back from the repository rather than from the cache,
            // then saved again with the completion flag.
            val answers = store.getSurveyOrEmpty(survey.id)

            val builder = JsonObjectBuilder()
            builder.putString("survey_id", survey.id)
            builder.putObject("survey_answers", answers!!.surveyAnswers)
            builder.putBoolean("is_complete", true)
            store.save(SurveyResponse(builder.json))

            EventBus.getDefault().post(PostEvent(this.survey!!.toString(), Survey2.currentUserId()))

            activity!!.finish()
        }
        EventBus.getDefault().post(PostEvent(this.survey!!.toString(), Survey2.currentUserId()))
    }

    /**
     * The arguments must hold feature_id; both loaders are built here because initViews needs
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = this.arguments!!
        this.setFeatureId(args.getString("feature_id")!!)
        this.questionId = args.getString("question_id", "")
        surveyLoader = SurveyFeature(activity!!, featureId!!, level)
        learningModuleLoader = LessonList(this.activity!!, featureId!!, level)
    }

    override fun getLayoutId(): Int
        = R.layout.survey

    /**
     * Pairs with the register call in onViewCreated, so answer events are only received while the
     * view exists.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onProgressHidden() {}

    /**
     * Stores one answer choice posted by a question page; the JSON shape depends on the question
     * type, always with answer_text and an options array.
     */
    @Subscribe
    fun onEvent(answer: QuestionAnswer) {
        try {
            val question = this.survey!!.questions.findById(answer.questionId)
            val answers = this.answers.surveyAnswers

            // Multiple-choice answers keep the chosen text in answer_text with an empty options
            // array; an empty option clears the stored answer.
            if (question!!.isMultipleChoice) {
                if (StringUtils.hasText(answer.option)) {
                    val builder = JsonObjectBuilder()
                    builder.putString("answer_text", answer.option)
                    builder.putArray("options", JSONArray())

                    answers.put(question.id, builder.json)
                } else
                    if (answers.has(question.id)) {
                        answers.remove(question.id)
                    }
            } else if (question.isType0 || question.isType4) {
                val builder = JsonObjectBuilder()
                builder.putString("answer_text", "")

                val optionArray = JsonArrayBuilder()
                optionArray.addString(answer.option)
                builder.putArray("options", optionArray.array)

                answers.put(question.id, builder.json)

            } else if (question.isType1) {
                // Toggle the chosen option within the stored option list
                val answerOptions = this.answers.getAnswer(question.id).options
                // Example: stored options [a, b]; choosing a gives [b], choosing c gives [a, b,
                // c].
                var hasOption = false
                val optionArray = JsonArrayBuilder()
                for (option in answerOptions) {
                    if (option == answer.option) {
                        hasOption = true
                    } else {
                        optionArray.addString(option)
                    }
                }

                if (!hasOption) {
                    optionArray.addString(answer.option)
                }

                val options = optionArray.array

                // Removing the last selected option deletes the whole entry instead of storing an
                // empty array.
                if (options.length() == 0) {
                    answers.remove(question.id)
                    return
                }

                val questionAnswer = JsonObjectBuilder()
                questionAnswer.putString("answer_text", "")
                questionAnswer.putArray("options", options)

                // A failure of this put is only printed, while other JSON failures reach the outer
                // catch.
                try {
                    answers.put(question.id, questionAnswer.json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        } catch (e: JSONException) {
            // Other JSON failures are reported to Sentry and leave the answer unchanged.
            Sentry.capture(e)
        }

    }

    /**
     * pagerAdapter is lateinit and set only in setupPager, and getFragment's result is forced
     * non-null, so this read runs through SafeRunner.
     */
    override fun onStop() {
        SafeRunner.runSafely(object : Refreshable {
            override fun refresh() {
                val position = questionsPager.currentItem
                val fragment = pagerAdapter.getFragment(position)!!
                fragment.isComplete
            }
        })
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Wires the two navigation containers; both submit the current page before the pager moves.
     */
    override fun setupViews() {
        this.nextContainer.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val position = questionsPager.currentItem
                // With itemCount 5, position 4 is the last question.
                val isLastQuestion = position == survey!!.itemCount - 1
                val fragment = pagerAdapter.getFragment(position)!!


                fragment.isComplete

                // A page's title is treated as its question id; pages without a title skip the
                // mandatory check.
                if (StringUtils.hasText(fragment.title)) {
                    val answer = answers.getAnswer(fragment.title)
                    val question = survey!!.questions.findById(fragment.title)

                    // A mandatory question without an answer shows a toast and keeps the pager
                    // where it is.
                    if (!answer.hasAnswer() && question!!.isMandatory) {
                        ToastUtil.showToast(activity, localiser.getString("survey.message.mandatory"))
                        return
                    }
                }

                fragment.submit()

                if (isLastQuestion) {
                    // On the last page, the confirmation dialog, and so submitSurvey, appears only
                    // when isBlocked returns true for the current answers.
                    val blocked = survey!!.isBlocked(answers)

                    if (blocked) {

                        val builder = AlertDialog.Builder(activity!!)

                        builder.setMessage(localiser.getString("survey.message.finish"))

                        // Only the positive button submits; cancel just closes the dialog.
                        val successListener = DialogInterface.OnClickListener { dialog, which -> submitSurvey() }
                        builder.setPositiveButton(localiser.getString("survey.labels.submit"), successListener)
                        builder.setNegativeButton(localiser.getString("survey.labels.cancel"), DialogInterface.OnClickListener { dialog, which -> })

                        builder.create().show()
                    }
                } else {
                    // Moves forward one page and restyles the navigation for that page.
                    questionsPager.currentItem = position + 1
                    updateNavigation(position + 1)
                }
            }
        })

        this.previousContainer.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val position = questionsPager.currentItem
                val fragment = pagerAdapter.getFragment(position)!!
                // The current page is submitted even on the first page, before the early return.
                fragment.submit()

                // There is no question before the first one
                if (position == 0) {
                    return
                }

                questionsPager.currentItem = position - 1
                updateNavigation(position - 1)
            }
        })
    }

    /**
     * Picks the cached source by feature type, then either starts the survey or falls back to
     * fetching it by itemId.
     */
    override fun initViews() {
        val app = this.level.createHandler(activity!!).app
        val feature = app.getFeature(this.featureId!!)!!
        if (feature.isType("LearningModule")) {
            this.learningModuleLoader.load(object: GuardedDispatcher<EntryList2>(this){
                override fun onDispatch(refresh: Boolean, data: EntryList2) {
                    this@SurveyQuestionsFragment.survey = data.findActionById(this@SurveyQuestionsFragment.itemId)
                    if (this@SurveyQuestionsFragment.survey == null) {
                        // Not in the cached list: fetch it directly with the loading overlay
                        // shown; the progress wheel is hidden either way.
                        this@SurveyQuestionsFragment.loadData(true)
                    } else {
                        startOrVerify()
                    }
                    hideProgressWheel()
                }
            })
        } else {
            this.surveyLoader.load(object: GuardedDispatcher<PostList8>(this) {
                override fun onDispatch(refresh: Boolean, data: PostList8) {
                    this@SurveyQuestionsFragment.survey = data.findItem(this@SurveyQuestionsFragment.itemId!!)
                    if (this@SurveyQuestionsFragment.survey == null) {
                        this@SurveyQuestionsFragment.loadData(true)
                    } else {
                        startOrVerify()
                    }
                    hideProgressWheel()
                }
            })
        }

    }

    /**
     * Binds every view this fragment uses; the lateinit view fields are unusable until it has run.
     */
    override fun loadData() {
        this.questionsPager = this.view!!.findViewById<View>(R.id.survey_questions_pager) as ViewPager
        this.contentContainer = this.view!!.findViewById(R.id.content_container)
        this.nextButton = this.view!!.findViewById<View>(R.id.next) as ImageView
        this.previousButton = this.view!!.findViewById<View>(R.id.previous) as ImageView
        this.previousContainer = this.view!!.findViewById<View>(R.id.previous_container) as RelativeLayout
        this.nextContainer = this.view!!.findViewById<View>(R.id.next_container) as RelativeLayout
        this.finishButton = this.view!!.findViewById<View>(R.id.finish) as TextView
    }

    /**
     * Dims the previous container on the first page and switches the label to finish on the last
     * one; all other pages get full opacity and the next label.
     */
    private fun updateNavigation(position: Int) {
        // With 5 questions the last index is 4, so position 4 shows the finish label.
        val lastQuestionIndex = this.survey!!.itemCount - 1

        this.nextContainer.alpha = 1f
        this.previousContainer.alpha = 1f

        this.finishButton.text = this.localiser.getString("survey.labels.next")

        if (position == 0) {
            this.previousContainer.alpha = 0.5f
        }

        if (position == lastQuestionIndex) {
            this.finishButton.text = this.localiser.getString("survey.labels.finish")

            // On the last page the next container is dimmed when canAnswer holds for the current
            // answers.
            if (this.survey!!.canAnswer(this.answers)) {
                this.nextContainer.alpha = 0.5f
            }
        }

        // Clears the selection on the newly shown page; SafeRunner wraps the forced non-null page
        // lookup.
        SafeRunner.runSafely(object : Refreshable {
            override fun refresh() {
                val fragment = pagerAdapter.getFragment(position)!!
                fragment.clearSelection()
            }
        })
    }

    /**
     * Fetches the survey JSON by itemId; with showLoading it hides the content and shows the
     * loading overlay until a result arrives.
     */
    override fun loadData(showLoading: Boolean) {
        if (showLoading) {
            this.contentContainer.visibility = View.GONE
            this.retryOverlay.visibility = View.GONE
            this.loadingOverlay.visibility = View.VISIBLE
            this.progressWheel.spin()
        }

        this.surveyLoader.load(this.itemId!!, object: ResultCallback<String> {
            override fun onError(errors: List<String>) {
                // Callbacks that arrive after the fragment is detached are ignored.
                if (isAttached()) {
                    ToastUtil.showToast(this@SurveyQuestionsFragment.activity, this@SurveyQuestionsFragment.localiser.getString("survey.message.error"))
                    // The retry overlay replaces the loading overlay only when this call showed
                    // it.
                    if (showLoading) {
                        this@SurveyQuestionsFragment.loadingOverlay.visibility = View.GONE
                        this@SurveyQuestionsFragment.retryOverlay.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSuccess(data: String) {
                if (isAttached()) {
                    val survey = Survey2(JsonHelper.parseJsonObject(data))
                    // Rebuilds the pager only when the fetched survey differs from the current
                    // one, so an unchanged reload keeps the pager and its position.
                    if (survey != this@SurveyQuestionsFragment.survey) {
                        this@SurveyQuestionsFragment.survey = survey
                        this@SurveyQuestionsFragment.startOrVerify()
                    }

                    if (showLoading) {
                        this@SurveyQuestionsFragment.loadingOverlay.visibility = View.GONE
                        this@SurveyQuestionsFragment.contentContainer.visibility = View.VISIBLE
                    }
                }
            }
        })

    }

    /**
     * Applies the theme colours to the background, both navigation containers and the arrow
     * images.
     */
    override fun refresh() {
        super.refresh()
        this.themer.applyGradientBackground(this.view!!)

        this.themer.applySecondaryBackground(this.previousContainer)
        this.themer.applySecondaryStyle(this.nextContainer, Arrays.asList(this.finishButton), ArrayList<TextView>())
        this.nextButton.setImageBitmap(ImageUtils.decodeBitmap(this.activity!!, R.drawable.circled_right, this.themer.tertiaryTextColor))
        this.previousButton.setImageBitmap(ImageUtils.decodeBitmap(this.activity!!, R.drawable.circled_left, this.themer.tertiaryTextColor))
    }

    // Submission result is not acted upon
    private class SubmitCallback : ResultCallback<SubmitResponse> {
        /**
         * Both results are ignored, so a failed anonymous save is not shown to the user.
         */
        override fun onError(errors: List<String>) {}

        override fun onSuccess(data: SubmitResponse) {}
    }
}
