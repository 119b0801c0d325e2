/*
 * Shows one survey question inside a paged survey and keeps its typed answer in the stored
 * response. onCreate rebuilds the survey, the question and the repository from the fragment
 * arguments. loadData binds the views, which populateViews (run from initViews) then fills, so
 * loadData has to run first. Each call to isComplete passes the text answer on: as a
 * QuestionAnswer event for anonymous surveys, or otherwise as an incomplete saved response through
 * SurveyAnswerSaver under AccessGuard. clearSelection plays the question's audio clip, and submit,
 * also called from onDestroy, stops and releases the player held in audioPlayer.
 */
package io.aida.plato.activities.surveys

import android.net.Uri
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
import events.bus.core.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.base.BaseFragment
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.ImageViewTarget
import io.aida.plato.feature.SurveyRepository
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.models.Survey2
import io.aida.plato.models.SurveyResponse
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import audio.player.core.AudioPlayer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Arrays

class SurveyQuestionFragment : BaseFragment(), SurveyActions {

    private lateinit var questionTitle: TextView
    private lateinit var questionNumber: TextView
    private lateinit var questionType: TextView
    private lateinit var helpIcon: ImageView
    private lateinit var questionTypeContainer: RelativeLayout
    private lateinit var optionsList: RecyclerView
    private lateinit var contentImage: AspectImageView
    private lateinit var questionContainer: LinearLayout
    private lateinit var answerEdit: EditText
    private var audioPlayerContainer: LinearLayout?=null
    private lateinit var survey: Survey2
    /**
     * Set once in onCreate from the question_id argument; getTitle, clearSelection and
     * populateViews dereference it with !!, so they assume it is set.
     */
    private var question:SurveyQuestion?=null
    private var featureId:String?= null
    private lateinit var responseLoader: SurveyRepository
    /**
     * Page index from the arguments, 0 if the key is absent; it drives the shown question number
     * and decides whether audio starts on display.
     */
    private var position: Int = 0
    private var optionsAdapter: OptionsAdapter?=null
    /**
     * The one player currently kept; clearSelection replaces it and submit stops and releases it.
     */
    private var audioPlayer: AudioPlayer? = null

    override fun getLayoutId() = R.layout.survey_question

    override fun onProgressHidden() {

    }

    // Reads the stored response through a fresh repository on every call
    private fun loadResponse(): SurveyResponse? {
        return SurveyRepository(activity!!, featureId!!, level).getSurveyOrEmpty(survey.id)
    }

    // Stores the typed answer as an incomplete response and announces the change
    private class SurveyAnswerSaver(private val survey: Survey2,
                                    private val fragment: SurveyQuestionFragment): Refreshable{

        /**
         * Acts only when the question is set and survey.isBlocked accepts the loaded response, and
         * from then on relies on that response being non-null. Text answers replace or drop this
         * question's entry; for other question kinds the stored answers are saved back as they
         * were.
         */
        override fun refresh() {
            val currentResponse = fragment.loadResponse()
            val question = fragment.question
            if(question!=null && survey.isBlocked(currentResponse)){
                val answers: JSONObject = currentResponse!!.surveyAnswers
                if (question.isMultipleChoice) {
                    try {
                        // Example: typing Yes stores {answer_text: Yes, options: []} under the
                        // question id, while a blank field removes the entry rather than saving
                        // empty text.
                        if (StringUtils.isNotBlank(fragment.answerEdit.text.toString())) {
                            val builder = JsonObjectBuilder()
                            builder.put("answer_text", fragment.answerEdit.text.toString())
                            builder.put("options", JSONArray())
                            val answer = builder.json
                            answers.put(question.id, answer)
                        } else {
                            if (answers.has(question.id)) {
                                answers.remove(question.id)
                            }
                        }
                    } catch (e: JSONException) {
                        // A JSON failure is rethrown unchecked instead of being ignored.
                        throw RuntimeException(e)
                    }
                }
                val responseBuilder = JsonObjectBuilder()
                responseBuilder.put("survey_id", survey.id)
                responseBuilder.put("survey_answers", answers)
                // Always saved as not complete, so this saver never finishes a survey.
                responseBuilder.put("is_complete", false)
                val json = responseBuilder.json
                // Saved through the fragment's long-lived repository, while the load above used a
                // fresh one.
                fragment.responseLoader.saveResponse(SurveyResponse(json))
                // Listeners hear of the change only after the save has been made.
                EventBus.getDefault().post(PostEvent(survey.toString(), Survey2.typeName))
            }
        }
    }

    override fun onDestroy() {
        // Stops and releases any audio before the fragment is torn down.
        submit()
        super.onDestroy()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each argument is required: a missing bundle, survey JSON, question id or feature id
        // throws here.
        val args = this.arguments!!
        featureId = args.getString("feature_id")
        val surveyJson = args.getString("survey")
        this.survey = Survey2(JsonHelper.parseJsonObject(surveyJson!!))
        val questionId = args.getString("question_id")
        position = args.getInt("position")
        question  = survey.questions.findById(questionId!!)
        responseLoader = SurveyRepository(activity!!, featureId!!, level)
        localiser = LocalizedStrings(activity!!, level)
    }

    override fun initViews() {
        populateViews()
        hideProgressWheel()
    }

    override fun setupViews() {
        if(survey.isAnonymousAllowed){
            return
        }
        val currentResponse = loadResponse()
        // Non-anonymous surveys are assumed to have a stored response here; the text field is
        // locked once the survey is closed or that response is complete.
        if(survey.isClosed || currentResponse!!.isComplete!!) {
            answerEdit.isEnabled = false
        }
    }

    override fun clearSelection() {
        val q = this.question
        // Nothing happens without an audio URL; with one, the container is shown even when the
        // file turns out not to exist.
        if(StringUtils.isNotBlank(q!!.audioUrl)) {
            audioPlayerContainer!!.visibility = View.VISIBLE
            val newAudioPlayer: AudioPlayer = AudioPlayer()
            var file: File
            try {
                file = File(FileUtils.getSurveyFile(activity, level, featureId),
                        q.audioFileName!!)
            }catch(e: IOException){
                throw RuntimeException(e)
            }
            // Only a clip already in the survey file directory is played; the new player is loaded
            // and attached before the previous one is stopped and released, so only one player
            // stays referenced.
            if(file.exists()) {
                val uri = Uri.fromFile(file)
                newAudioPlayer.load(activity, uri)
                newAudioPlayer.attachTo(audioPlayerContainer!!, this.layoutInflater)
                if(this.audioPlayer!=null){
                    audioPlayer!!.stop()
                    audioPlayer!!.release()
                    audioPlayer = null
                }
                this.audioPlayer = newAudioPlayer
                newAudioPlayer.play()

            }
        }
    }

    override fun isComplete(): Boolean {
        // Passing on the answer happens only while attached, since it needs the activity and the
        // edit field.
        if(this.isAttached()) {
            if(survey.isAnonymousAllowed) {
                // Anonymous answers are only passed on as an event
                if(!survey.isClosed
                        && question!=null
                        && question!!.isMultipleChoice) {
                    EventBus.getDefault().post(QuestionAnswer(question!!.id, answerEdit.text.toString()))
                }
            } else {
                // The saver runs only if AccessGuard allows it for this level.
                AccessGuard.runIfAllowed(activity, level, SurveyAnswerSaver(survey, this))
            }
        }
        // Always reports false; callers get the saving side effect, not a completion result.
        return false
    }

    override fun submit() {
        // Clearing the field afterwards makes a repeated call do nothing.
        audioPlayer?.let {
            it.stop()
            it.release()
            audioPlayer = null
        }
    }

    override fun getTitle(): String {
        // The question id doubles as the page title.
        return question!!.id
    }

    private fun populateViews() {
        // Only the first page starts its audio as soon as it is filled in.
        if(position == 0){
            clearSelection()
        }
        // The starting page is not counted as a question
        questionNumber.text = "${1 + position - if (survey.hasStarting()) 1 else 0} of ${survey.questionCount}"
        var currentQuestion = this.question!!
        var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        // Grid questions lay options out three per row; every other kind uses a vertical list.
        if(currentQuestion.isGridOptions) {
             layoutManager = GridLayoutManager(activity, 3)
        }
        if(StringUtils.isNotBlank(currentQuestion.imageUrl)){
            contentImage.visibility = View.VISIBLE
            Picasso.get().load(currentQuestion.imageUrl).into(ImageViewTarget(activity, contentImage, true))
        }else{
            contentImage.visibility = View.GONE
        }
        questionTitle.text  = currentQuestion.text
        // isMultipleChoice questions take free text in answerEdit under the text label; every
        // other kind shows the options list instead.
        if(currentQuestion.isMultipleChoice){
            answerEdit.visibility = View.VISIBLE
            optionsList.visibility = View.GONE
            questionType.text = localiser.getString("assessment.labels.text")
        }else{
            // A question that is neither single nor multi select keeps whatever type label the
            // view already had.
            if(currentQuestion.isSingleSelect){
                questionType.text = localiser.getString("assessment.labels.single_select")
            }else if(currentQuestion.isMultiSelect) {
                questionType.text = localiser.getString("assessment.labels.multi_select")
            }
            answerEdit.visibility = View.GONE
            optionsAdapter = OptionsAdapter(activity!!, level, featureId!!, survey, currentQuestion)
            optionsList.visibility = View.VISIBLE
            optionsList.layoutManager = layoutManager
            optionsList.setHasFixedSize(true)
            // The options adapter is wrapped by the base fragment before being attached.
            optionsList.adapter = this.wrapAdapter(this.optionsAdapter!!)
        }
        if(AccessGuard.isAllowed(activity, level)){
            val currentResponse = loadResponse()
            if(currentResponse!=null) {
                // Prefills the edit field with the saved option value, even when the field is
                // hidden for option questions; a blank value leaves the field untouched.
                val optionOrAnswer = currentResponse.getAnswer(currentQuestion.id).option
                if (StringUtils.isNotBlank(optionOrAnswer)) {
                    answerEdit.setText(optionOrAnswer)
                }
            }
        }
    }

    override fun loadData() {
        val view = requireView()
        // Binds every lateinit view that populateViews and refresh use, so this must run before
        // either of them.
        questionTitle = view.findViewById(R.id.question)
        questionNumber = view.findViewById(R.id.question_number)
        questionType = view.findViewById(R.id.question_type)
        helpIcon = view.findViewById(R.id.help)
        contentImage = view.findViewById(R.id.content_image)
        optionsList = view.findViewById(R.id.options)
        questionContainer = view.findViewById(R.id.question_container)
        val optionsContainer = view.findViewById<LinearLayout>(R.id.options_container)
        answerEdit = view.findViewById(R.id.answer_edit)
        questionTypeContainer = view.findViewById(R.id.question_type_container)
        audioPlayerContainer = view.findViewById<LinearLayout>(R.id.audio_player_container)
    }

    override fun refresh() {
        // Applies the theme's gradient and card styles; the title and question number get card
        // text styling.
        themer.applyGradientBackground(requireView())
        themer.applyCardStyle(questionContainer, Arrays.asList<TextView>(questionTitle, questionNumber),ArrayList<TextView>())
        questionTypeContainer.setBackgroundColor(themer.clearColor)
        themer.applyTextStyle(Arrays.asList<TextView>(answerEdit))
        // The help icon is tinted with the theme's primary text color.
        helpIcon.setImageBitmap(ImageUtils.getTintedBitmap(activity!!, R.drawable.help, themer.primaryTextColor))
        themer.applyCardTextStyle(requireView(), Arrays.asList(questionType), ArrayList<TextView>())

    }
}
