/*
 * Submits completed survey responses for an organisation-level feature, on top of
 * OrganisationSource with a UserSurveyAnswerRepository whose author is the attendee identity or,
 * without one, the device id. submit posts the survey id, the answers and the device id as JSON to
 * the survey's results URL. On success it clears the response's dirty flag before passing the
 * server body to the callback; on failure the callback gets null.
 */
package io.aida.plato.feature

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.content.base.OrganisationSource
import io.aida.plato.models.PostList7
import io.aida.plato.models.SurveyResponse
import io.aida.plato.repository.UserSurveyAnswerRepository
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory

class OrganisationSurveyRepository(context: Context, featureId: String, level: OrganisationLevel) : OrganisationSource<SurveyResponse, PostList7>(context, featureId, level,
            UserSurveyAnswerRepository(context, level, resolveAuthor(context, level), featureId), true, true) {

    override fun buildItemUrl(itemId: String): String {
        return level.buildJsonUrl(featureId, "/surveys/%s/survey_results".format(itemId))
    }

    override fun submit(surveyAnswers: SurveyResponse, callback: ResultCallback<String?>) {

        val user = authService.currentUser

        // isComplete is nullable and forced with !!, so a null value throws, while an incomplete
        // survey returns without calling the callback.
        if (surveyAnswers.isComplete!!) {

            val req = RequestFactory.create(solutionContext.applicationContext, level, user).fetch(buildItemUrl(surveyAnswers.itemId))

            val body = JsonObject()

            body.add("survey_id", JsonPrimitive(surveyAnswers.itemId))

            // The answers move from org.json to Gson by parsing their text again.
            body.add("survey_answers", JsonParser().parse(surveyAnswers.surveyAnswers.toString()) as JsonObject)

            body.add("device_id", JsonPrimitive(PreferenceStore.getDeviceId(solutionContext)))

            req.setJsonObjectBody(body)

            req.asString().withResponse().setCallback(object : LevelResponseHandler(level) {
                override fun onError(code: Int, message: String) {
                    // The error code and message are dropped; callers only see null.
                    callback.onResult(null)
                }

                override fun onSuccess(result: String) {
                    repository.clearDirty(surveyAnswers)
                    callback.onResult(result)
                }
            })

        }
    }

    /**
     * The author is worked out in the companion because it is needed as a superclass constructor
     * argument, before the instance exists.
     */
    companion object {

        // Falls back to the device id when there is no attendee identity
        private fun resolveAuthor(context: Context, level: OrganisationLevel) =
                if (PreferenceStore.getAttendeeIdentity(context, level) == null) PreferenceStore.getDeviceId(context)!!
                else PreferenceStore.getAttendeeIdentity(context, level)
    }


}
