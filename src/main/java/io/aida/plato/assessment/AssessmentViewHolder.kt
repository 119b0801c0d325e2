/*
 * Binds one assessment row in a list, showing its title and relative time, and, when access
 * allows, a status, a score and a duration taken from the saved answers for that assessment. The
 * constructor finds the row's views, sets up a localised PrettyTime, attaches a click listener and
 * applies the theme. bindAssessment must run before any click, because the listener reads the
 * lateinit assessment. On click, access is checked; if isPassed returns true a confirm dialog
 * leads to saving a fresh answer record and opening the assessment screen, and otherwise the
 * screen opens directly.
 */
package io.aida.plato.assessment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.feature.AssessmentAnswersService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentAnswers
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.DateUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.json.JsonObjectBuilder
import org.json.JSONObject
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

/**
 * featureId is not kept as a field; it goes only to the click listener, which passes it into each
 * intent it builds.
 */
class AssessmentViewHolder(
    itemView: View,
    private val context: Context,
    private val level: OrganisationLevel,
    featureId: String,
    private val assessmentAnswersService: AssessmentAnswersService,
    private val themer: ThemeStyler,
    private val localiser: LocalizedStrings
) :
    BaseViewHolder(itemView) {

    /**
     * These accessors return the holder's own views; the access callback inside bindAssessment
     * uses them to fill status, score and duration.
     */
    fun getDurationView(): TextView {
        return duration
    }

    fun getScoreView(): TextView {
        return score
    }

    fun getStatusView(): TextView {
        return status
    }

    /**
     * INVISIBLE keeps the time view's space in the layout, unlike the GONE used for the other
     * optional views.
     */
    fun hideTime() {
        this.time.visibility = View.INVISIBLE
    }

    /**
     * Set by bindAssessment; a click before the first bind reads it uninitialised and throws.
     */
    lateinit var assessment: Assessment
    /**
     * Each lookup is cast without a null check, so the row layout must contain every one of these
     * ids with the matching widget type, or construction throws.
     */
    private val container = itemView.findViewById<View>(R.id.container) as LinearLayout
    private val assessmentImage = itemView.findViewById<View>(R.id.assessment_image) as ImageView
    private val time = itemView.findViewById<View>(R.id.time) as TextView
    private val heading = itemView.findViewById<View>(R.id.heading) as TextView
    private val status = itemView.findViewById<View>(R.id.status) as TextView
    private val title = itemView.findViewById<View>(R.id.title) as TextView
    private val score = itemView.findViewById<View>(R.id.score) as TextView
    private val duration = itemView.findViewById<View>(R.id.duration) as TextView

    private val prettyTime: PrettyTime

    /**
     * The locale is resolved once here, so every later time text in this holder follows the locale
     * chosen at creation.
     */
    init {
        val prettyTime = PrettyTime()
        prettyTime.setLocale(AppConfig.AndroidVersion.resolveLocale(context, level))
        this.prettyTime = prettyTime
        itemView.setOnClickListener(ItemClickListener(featureId))
        // This runs after the view fields above are initialised, which applyTheme needs.
        applyTheme()
    }

    override fun applyTheme() {
        themer.applyCardStyle(
            container,
            Arrays.asList(title, time, status, score, heading, duration),
            ArrayList()
        )

        assessmentImage.setImageBitmap(
            ImageUtils.getTintedBitmap(
                context,
                R.drawable.quiz,
                themer.primaryTextColor
            )
        )
        heading.setBackgroundColor(themer.clearColor)
    }

    fun setHeading(heading:String){
        this.heading.visibility= View.VISIBLE
        this.heading.text=heading;
    }

    /**
     * Holders are reused, so heading, status, score and duration are hidden first; otherwise
     * values from a previous assessment would remain when access is denied or the answers are
     * incomplete. Call setHeading after binding to show a heading.
     */
    fun bindAssessment(assessment: Assessment) {
        this.assessment = assessment
        this.heading.visibility=View.GONE
        this.title.text = assessment.title
        this.time.text = prettyTime.format(assessment.time)
        this.status.visibility = View.GONE
        this.score.visibility = View.GONE
        this.duration.visibility = View.GONE
        AccessGuard.runIfAllowedOnly(context, level, object : Refreshable {
            override fun refresh() {
                // The service must return answers for every bound assessment; a null result throws
                // here.
                val assessmentAnswers = assessmentAnswersService.getAssessmentAnswers(
                    assessment.identity
                )!!
                val answers = assessmentAnswers.answers
                getStatusView().visibility = View.VISIBLE
                // The order sets priority: an assessment that is both complete and closed shows
                // "completed". An open assessment with no answers and not complete shows no
                // status.
                if (assessmentAnswers.isComplete) {
                    getStatusView().text = localiser.getString("assessments.labels.completed")
                } else if (assessment.isClosed) {
                    getStatusView().text = localiser.getString("assessments.labels.closed")
                } else if (answers.length() != 0 && !assessment.isClosed && !assessmentAnswers.isComplete) {
                    getStatusView().text = localiser.getString("assessments.labels.in_progress")
                } else {
                    getStatusView().visibility = View.GONE
                }

                // Score is correct answers over maxQuestions, for example 7 correct of 10 gives
                // the score label followed by "7/10". Duration appears only when the answers are
                // also started.
                if (assessmentAnswers.isComplete) {
                    getScoreView().visibility = View.VISIBLE

                    getScoreView().text=(localiser.getString("assessments.labels.score") + " " + assessment.countCorrectAnswers(
                            assessmentAnswers
                        ) + "/" + assessment.maxQuestions)
                    if (assessmentAnswers.isStarted) {
                        getDurationView().visibility = View.VISIBLE
                        getDurationView().text=(localiser.getString("assessments.labels.duration") + " " + assessmentAnswers.duration.toString() + " Seconds")
                    }
                }
            }
        })

        // Closed assessments are drawn slightly faded.
        if (assessment.isClosed) {
            container.alpha = 0.8f
        }
    }


    private inner class ItemClickListener(private val featureId: String) :
        View.OnClickListener {

        override fun onClick(view: View) {
            AccessGuard.runIfAllowed(
                context,
                level,
                AssessmentAccessCallback()
            )
        }

        private inner class AssessmentAccessCallback : Refreshable {

            /**
             * If canView is false the click does nothing; the answers lookup before it still
             * requires a non-null result.
             */
            override fun refresh() {
                val answers = assessmentAnswersService.getAssessmentAnswers(assessment.identity)!!
                if (assessment.canView()) {
                    if (assessment.isPassed(answers)) {
                        ConfirmDialog.showConfirmDialog(
                            context,
                            level, assessment.title,
                            localiser.getString("assessment.labels.start"),
                            StartAssessmentCallback()
                        )
                    } else {
                        // This opens the assessment screen directly, with no new answer record
                        // saved.
                        context.startActivity(
                            FragmentFactory.createFeatureIntentForType(
                                context,
                                level,
                                featureId,
                                assessment.identity,
                                "Assessments"
                            )
                        )
                    }
                }
            }

            private inner class StartAssessmentCallback : ResultCallback<Boolean> {

                override fun onResult(result: Boolean) {
                    startAssessment(result as Boolean)
                }

                override fun onFailure(failures: List<String>) {

                }

                // Saves an empty answer set stamped with the start time, then opens the assessment.
                fun startAssessment(yes: Boolean) {
                    // The new record holds the assessment id, an empty answers object and the
                    // start time in seconds from DateUtils.
                    val data = JsonObjectBuilder()
                    data.putString("assessment_id", assessment.identity)

                    data.putObject("assessment_answers", JSONObject())
                    val now = DateUtils.nowInSeconds()
                    data.putLong("start_time", now)
                    // The record is saved before the screen is launched, so it is already stored
                    // when the intent is sent.
                    assessmentAnswersService.saveAnswers(AssessmentAnswers(data.`object`))
                    context.startActivity(
                        FragmentFactory.createFeatureIntentForType(
                            context,
                            level,
                            featureId,
                            assessment.identity,
                            "Assessments"
                        )
                    )
                }

            }
        }
    }
}
