/*
 * Keeps and submits survey responses for an identified feature, using a SurveyAnswerRepository
 * keyed by the attendee identity. getSurveyOrEmpty returns the stored response for a survey, or a
 * new one with an empty answers object. submit posts a complete response as JSON to the survey's
 * results URL and marks it synced on success.
 */
package io.aida.plato.feature

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.content.base.IdentifiedFeature
import io.aida.plato.models.SurveyResponse
import io.aida.plato.repository.SurveyAnswerRepository
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.json.JsonObjectBuilder
import org.json.JSONObject

class SurveyRepository(context: Context, featureId: String, level: OrganisationLevel) : IdentifiedFeature<SurveyResponse>(context, featureId, level, SurveyAnswerRepository(context, level, PreferenceStore.getAttendeeIdentity(context, level), featureId)) {


    override fun buildItemUrl(itemId: String): String {
        // For example, survey "s3" maps to /surveys/s3/survey_results under the feature.
        return level.buildJsonUrl(featureId, "/surveys/%s/survey_results".format(itemId))
    }


    fun getSurveyOrEmpty(itemId: String): SurveyResponse {

        var survey: SurveyResponse? = super.getItem(itemId)

        // The fallback response is built but not stored, so repeated calls for an unknown survey
        // each return a separate object.
        if (survey == null) {
            val builder = JsonObjectBuilder()
            builder.putString("survey_id", itemId)
            builder.putObject("survey_answers", JSONObject())
            survey = SurveyResponse(builder.json)
        }

        return survey
    }


    override fun submit(surveyAnswers: SurveyResponse, callback: ResultCallback2<String>) {

        val user = authService.currentUser

        // The !! throws on a null isComplete, and an incomplete response returns without any
        // callback.
        if (surveyAnswers.isComplete!!) {

            val req = RequestFactory.create(solutionContext.applicationContext, level, user).fetch(buildItemUrl(surveyAnswers.itemId))

            val body = JsonObject()

            body.add("survey_id", JsonPrimitive(surveyAnswers.itemId))

            // The answers are copied from org.json to Gson by serialising them and parsing the
            // text again.
            body.add("survey_answers", JsonParser().parse(surveyAnswers.surveyAnswers.toString()) as JsonObject)

            body.add("device_id", JsonPrimitive(PreferenceStore.getDeviceId(solutionContext)))

            req.setJsonObjectBody(body)

            req.asString().withResponse().setCallback(object : LevelResponseHandler(level) {
                override fun onError(code: Int, message: String) {
                    // Failures pass only the status code, and markSynced is not called.
                    callback.onStatus(code)
                }

                override fun onSuccess(result: String) {
                    repository.markSynced(surveyAnswers)
                    // Success reports a fixed 200 together with the server body.
                    callback.onResult(200, result)
                }
            })

        }
    }

}
