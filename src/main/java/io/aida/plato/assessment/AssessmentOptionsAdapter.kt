/*
 * Overrides the option-list hooks so that the selected options, the lock and each tap all go
 * through one AssessmentAnswersService. The selections and the lock are read from the user's
 * stored answers for this assessment, and each tap is written back to them.
 */
package io.aida.plato.assessment

import androidx.fragment.app.FragmentActivity
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.surveys.QuestionOptionsAdapter
import io.aida.plato.feature.AssessmentAnswersService
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentAnswers
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.Refreshable
import io.aida.plato.util.json.JsonObjectBuilder

// Options of an assessment question; the choice is stored in the user's (not yet complete) assessment answers
class AssessmentOptionsAdapter(
    activity: FragmentActivity,
    level: OrganisationLevel,
    featureId: String,
    private val assessment: Assessment,
    question: SurveyQuestion
) : QuestionOptionsAdapter(activity, level, featureId, question) {

    private val service = AssessmentAnswersService(activity, featureId, level)

    override fun getSelectedOptions(): List<String> {
        // Without access nothing counts as selected. Any missing link, such as no stored answers
        // or no answer for this question, also yields an empty list.
        if (!AccessGuard.isAllowed(context, level)) {
            return ArrayList()
        }
        return service.fetchAnswers(assessment.identity)?.getAnswer(question.id)?.options ?: ArrayList()
    }

    override fun isLocked(): Boolean {
        // A closed assessment is locked for everyone; otherwise only completed answers lock it,
        // and only for users with access.
        if (assessment.isClosed) {
            return true
        }
        return AccessGuard.isAllowed(context, level) && service.fetchAnswers(assessment.identity)?.isComplete == true
    }

    override fun onOptionChosen(optionId: String) {
        AccessGuard.runIfAllowed(context, level, object : Refreshable {
            override fun refresh() {
                // Nothing is saved when no answers are stored yet or when they are already
                // complete.
                val stored = service.fetchAnswers(assessment.identity) ?: return
                if (stored.isComplete) {
                    return
                }
                val answers = stored.answers
                val options = toggle(stored.getAnswer(question.id).options, optionId)
                // An answer left with no options is removed rather than stored empty.
                if (options.isEmpty()) {
                    answers.remove(question.id)
                } else {
                    answers.put(question.id, buildAnswer(options))
                }
                val builder = JsonObjectBuilder()
                builder.putString("assessment_id", assessment.identity)
                // The stored start time is written back unchanged, so saving a choice keeps the
                // original start.
                builder.putLong("start_time", stored.startTime)
                builder.putObject("assessment_answers", answers)
                service.save(AssessmentAnswers(builder.json))
            }
        })
    }
}
