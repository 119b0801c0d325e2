/*
 * Holds a user's response to one survey read from JSON: the survey id, answers keyed by question
 * id, a completion flag, and a flagged state taken from dirty. create builds a fresh, empty
 * response for a survey id.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import org.json.JSONException
import org.json.JSONObject

public class SurveyResponse(json: JSONObject) : FlaggedItem(json.toString()) {

    private val surveyId: String
    public val surveyAnswers: JSONObject
    public val complete: Boolean?

    public val isComplete: Boolean?
        get() = complete

    public val answersJson: JSONObject
        get() = surveyAnswers

    override fun getItemId(): String {
        return this.surveyId
    }

    init {
        this.surveyId = JsonHelper.getString2(json, "survey_id")!!
        this.surveyAnswers = JsonHelper.optJsonObject(json, "survey_answers", JSONObject())
        this.complete = JsonHelper.optBoolean(json, "is_complete", false)
        // An absent dirty key defaults to 1, so records without it start flagged, including those
        // from create; only 1 means flagged.
        this.isFlagged = JsonHelper.optInt(json, "dirty", 1) == 1
    }

    public fun getAnswer(id: String): ChoiceQuestion {
        val iterator = surveyAnswers.keys()
        try {
            while (iterator.hasNext()) {
                val key = iterator.next();
                if (key == id) {
                    // Unknown ids return a ChoiceQuestion over an empty object, never null.
                    return ChoiceQuestion(surveyAnswers.get(key) as JSONObject)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
        return ChoiceQuestion(JSONObject())
    }

    companion object {

        public fun create(surveyId: String): SurveyResponse {
            // is_complete is left out, so the new response reads as not complete.
            val builder = JsonObjectBuilder()
            builder.putString("survey_id", surveyId)
            builder.putObject("survey_answers", JSONObject())
            val json = builder.getJson()
            return SurveyResponse(json)
        }
    }
}
