/*
 * Shows one assessment question, either as a free-text field or as a list of options in a linear
 * or grid layout, and writes text answers back into the stored answers for the assessment.
 * onCreate rebuilds the assessment and the current question from the fragment arguments, loadData
 * binds the views, and updateView fills them from the question and any saved answer. Saved answers
 * are not cached: every loadAnswer call fetches them again through a new AssessmentAnswersService.
 * submit merges the text answer into the stored answers object and saves the whole set, but only
 * while the assessment is open and its answers are not complete.
 */
package io.aida.plato.assessment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.feature.AssessmentAnswersService
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentAnswers
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.AccessCallback
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Arrays
import org.json.JSONArray
import org.json.JSONException

class AssessmentQuestionFragment : BaseFragment() {

    private lateinit var repository: AssessmentAnswersService
    private lateinit var question: TextView
    private lateinit var questionNumber: TextView
    private lateinit var questionType: TextView
    private lateinit var helpIcon: ImageView
    private lateinit var contentImage: AspectImageView
    private lateinit var options: RecyclerView
    private lateinit var questionContainer: LinearLayout
    private lateinit var answerEdit: EditText
    private lateinit var adapter: AssessmentOptionsAdapter
    private lateinit var correctAnswer: TextView
    /**
     * Read from the arguments and later dereferenced with !!, so the fragment needs a "feature_id"
     * argument.
     */
    private var featureId: String? = null

    private lateinit var assessment: Assessment
    private lateinit var currentQuestion: SurveyQuestion
    /**
     * Zero-based index of this question within the assessment; it is shown to the user plus one.
     */
    private var position = 0
    private lateinit var questionTypeContainer: RelativeLayout
    private lateinit var correctAnswerBadge: RelativeLayout
    private lateinit var correctAnswerContainer: RelativeLayout
    private lateinit var correctAnswerLabel: TextView

    override fun getLayoutId(): Int
        = R.layout.assessment_question

    /**
     * Applies theme colours and styles to views bound in loadData; it uses view!!, so it throws if
     * no view exists.
     */
    override fun refresh() {
        themer.applyGradientBackground(view!!)
        themer.applyCardStyle(
            questionContainer,
            Arrays.asList<TextView>(question, questionNumber, correctAnswer),
            ArrayList<TextView>()
        )
        questionTypeContainer.setBackgroundColor(themer.clearColor)


        themer.applyTextStyle(Arrays.asList<TextView>(answerEdit))

        helpIcon.setImageBitmap(
            ImageUtils.loadBitmap(
                activity!!,
                R.drawable.help,
                themer.primaryTextColor
            )
        )

        themer.applyCardTextStyle(
            view!!,
            Arrays.asList(questionType),
            ArrayList<TextView>()
        )

        correctAnswerBadge.setBackgroundColor(themer.greenColor)
        correctAnswerLabel.setTextColor(themer.whiteColor)

    }

    /**
     * The arguments must hold "assessment" JSON, "question_id" and "feature_id", or the !! checks
     * throw; a missing "position" reads as 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments!!
        featureId = bundle.getString("feature_id")
        val assessmentJson = bundle.getString("assessment")
        val json = JsonHelper.parseJsonObject(assessmentJson!!)
        assessment = Assessment(json)

        val questionId = bundle.getString("question_id")
        position = bundle.getInt("position")
        currentQuestion = assessment.questions.findById(questionId!!)
        // Used only by submit for saving; reads go through loadAnswer instead.
        repository = AssessmentAnswersService(activity!!, featureId!!, level)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {
        updateView()
        hideProgressWheel()
    }

    override fun onProgressHidden() {

    }

    private fun updateView() {
        correctAnswerContainer.visibility = View.GONE

        // For example, position 0 with maxQuestions 10 gives "1 of 10".
        questionNumber.text = (position + 1).toString() + " of " + assessment.maxQuestions
        correctAnswerLabel.text = localiser.translate("assessment.labels.correct_answer")
        var layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(activity)

        // Grid questions with three or fewer options use three columns, so three options fit one
        // row; four or more use two columns, so five options make rows of 2, 2 and 1.
        if (currentQuestion.isGridType) {
            layoutManager = if (currentQuestion.options.size <= 3) {
                GridLayoutManager(activity, 3)
            } else {
                GridLayoutManager(activity, 2)
            }
        }


        if (StringUtils.isNotEmpty(currentQuestion.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            Picasso.get().load(currentQuestion.imageUrl).into(contentImage)
        } else {
            contentImage.visibility = View.GONE
        }
        question.text = currentQuestion.text

        if (StringUtils.isNotEmpty(currentQuestion.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            Picasso.get().load(currentQuestion.imageUrl).into(contentImage)
        } else {
            contentImage.visibility = View.GONE
        }

        if (currentQuestion.isTextQuestion) {
            answerEdit.visibility = View.VISIBLE
            options.visibility = View.GONE
            questionType.text = localiser.translate("assessment.labels.text")

            // The correct answer is shown only for closed assessments that set showCorrectAnswers,
            // and a null flag throws at the !!. For text questions the correct answer is the first
            // option's text, so such questions need at least one option.
            if(assessment.isClosed){
                val show = assessment.showCorrectAnswers!!
                if(show){
                    correctAnswerContainer.visibility = View.VISIBLE
                    correctAnswer.text = currentQuestion.options[0].text.toString()
                }
            }

        } else {
            if (currentQuestion.isSingleSelect) {
                questionType.text = localiser.translate("assessment.labels.single_select")
            } else if (currentQuestion.isMultiSelect) {
                questionType.text = localiser.translate("assessment.labels.multi_select")
            }
            answerEdit.visibility = View.GONE
            // A new adapter is built on each updateView call, and it is passed through wrapAdapter
            // before it is attached.
            adapter = AssessmentOptionsAdapter(
                activity!!,
                level,
                featureId!!,
                assessment,
                currentQuestion
            )
            options.visibility = View.VISIBLE
            options.layoutManager = layoutManager
            options.setHasFixedSize(true)
            val wrapped = wrapAdapter(adapter)
            options.adapter = wrapped
        }

        // Restore a previously saved text answer
        if (AccessGuard.hasAccess(activity, level)) {

            // loadAnswer can return null when nothing is stored. The saved value goes into
            // answerEdit only when it is non-empty, and this also happens for option questions,
            // where the field stays hidden.
            val answers = loadAnswer()

            if (answers != null) {
                val answers_old_value = answers.getAnswer(currentQuestion.id).value

                if (StringUtils.isNotEmpty(answers_old_value)) {
                    answerEdit.setText(answers_old_value)
                }
            }
        }
    }

    /**
     * Editing is locked when the assessment is closed or its answers are complete. Because of
     * short-circuiting, answers!! is evaluated only for open assessments, so a null fetch throws
     * only in that case.
     */
    override fun setupViews() {
        val answers = loadAnswer()
        if (assessment.isClosed || answers!!.isComplete) {
            answerEdit.isEnabled = false
        }
    }

    /**
     * Only looks up views in the inflated layout and loads no data; each cast assumes the layout's
     * view types match.
     */
    override fun loadData() {
        question = view!!.findViewById<View>(R.id.question) as TextView
        questionNumber = view!!.findViewById<View>(R.id.question_number) as TextView
        questionType = view!!.findViewById<View>(R.id.question_type) as TextView
        helpIcon = view!!.findViewById<View>(R.id.help) as ImageView
        contentImage = view!!.findViewById<View>(R.id.content_image) as AspectImageView
        options = view!!.findViewById<View>(R.id.options) as RecyclerView
        questionContainer = view!!.findViewById<View>(R.id.question_container) as LinearLayout
        val optionsContainer = view!!.findViewById<View>(R.id.options_container) as LinearLayout

        answerEdit = view!!.findViewById<View>(R.id.answer_edit) as EditText
        questionTypeContainer = view!!.findViewById<View>(R.id.question_type_container) as RelativeLayout

        correctAnswerBadge = view!!.findViewById<View>(R.id.correct_answer_badge) as RelativeLayout
        correctAnswerContainer = view!!.findViewById<View>(R.id.correct_answer_container) as RelativeLayout
        correctAnswerLabel = view!!.findViewById<View>(R.id.correct_answer_label) as TextView
        correctAnswer = view!!.findViewById<View>(R.id.correct_answer) as TextView

    }

    /**
     * Each call builds its own service and fetches the answers stored under the assessment's
     * identity, which may be null.
     */
    private fun loadAnswer(): AssessmentAnswers? {
        val answers_repo = AssessmentAnswersService(activity!!, featureId!!, level)
        return answers_repo.fetchAnswers(assessment.identity)
    }

    /**
     * Always returns false. It does nothing when the fragment is detached, and the save runs only
     * inside the granted callback.
     */
    fun submit(): Boolean {
        if(isAttached()) {
            AccessGuard.run(
                activity,
                level,
                object : AccessCallback {
                    override fun onAccessGranted() {

                        val assessmentAnswers = loadAnswer()

                        // Closed assessments and completed answer sets are never rewritten; for an
                        // open assessment, a null from loadAnswer throws at the !!.
                        if(!assessment.isClosed){
                            if (!assessmentAnswers!!.isComplete) {
                                val answers = assessmentAnswers.answers

                                // Text answers are stored per question; an empty answer clears the stored one
                                if (currentQuestion.isTextQuestion) {
                                    try {
                                        // A non-empty text replaces the stored entry for this
                                        // question, and an empty text removes an existing entry,
                                        // so clearing the field clears the saved answer.
                                        if (StringUtils.isNotEmpty(answerEdit.text.toString())) {
                                            // Stored shape for a text answer: {"answer_text":
                                            // text, "options": []}, with an empty options array.
                                            val textAnswer = JsonObjectBuilder()
                                            textAnswer.putString("answer_text", answerEdit.text.toString())
                                            textAnswer.putArray("options", JSONArray())
                                            val textAnswerJson = textAnswer.json

                                            answers.put(currentQuestion.id, textAnswerJson)
                                        } else if (answers.has(currentQuestion.id)) {
                                            answers.remove(currentQuestion.id)
                                        }
                                    } catch (e: JSONException) {
                                        // Turns the checked JSONException into an unchecked one,
                                        // which ends the callback.
                                        throw RuntimeException(e)
                                    }
                                }

                                // Rebuilds the whole record with the original start_time and the
                                // full answers object, so other questions' answers are kept.
                                // Option questions also reach this point and re-save the answers
                                // without changes.
                                val assessmentJson = JsonObjectBuilder()
                                assessmentJson.putString("assessment_id", assessment.identity)
                                assessmentJson.putLong("start_time", assessmentAnswers.startTime)
                                assessmentJson.putObject("assessment_answers", answers)
                                val json = assessmentJson.json
                                repository.save(AssessmentAnswers(json))
                            }
                        }

                    }
                }
            )
        }
        return false
    }
}
