/*
 * Loads and submits answers to the tasks of one challenge, on top of IdentifiedFeature with a
 * ChallengeTaskAnswerRepository keyed by the attendee identity. getChallengeTaskOrEmpty gives
 * callers either the stored answer or a blank one. submit sends a complete answer to the
 * task-answer URL, either as a photo upload or as a JSON body. On success it marks the answer
 * synced in the repository before reporting to the callback.
 */
package io.aida.plato.feature

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.content.base.IdentifiedFeature
import io.aida.plato.models.ChallengeAnswer
import io.aida.plato.models.User
import io.aida.plato.repository.ChallengeTaskAnswerRepository
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonObjectBuilder
import org.json.JSONObject
import java.io.File

class ChallengeTaskRepository(context: Context, featureId: String, private val challengeId: String, level: OrganisationLevel) : IdentifiedFeature<ChallengeAnswer>(context, featureId, level, ChallengeTaskAnswerRepository(context, level, PreferenceStore.getAttendeeIdentity(context, level), featureId)) {

    override fun buildItemUrl(itemId: String): String {
        // The challenge id comes from the constructor and the item id is the task id, so challenge
        // "c1" and task "t9" give /challenges/c1/challenge_tasks/t9/challenge_task_answers under
        // the feature.
        return level.buildJsonUrl(featureId, "/challenges/%s/challenge_tasks/%s/challenge_task_answers".format(challengeId, itemId))
    }

    fun getChallengeTaskOrEmpty(itemId: String): ChallengeAnswer {
        var answer: ChallengeAnswer? = super.getItem(itemId)
        // With nothing stored for the task, this builds an answer holding the task id and an empty
        // answers object; that answer is not saved to the repository here.
        if (answer == null) {
            val builder = JsonObjectBuilder()
            builder.putString("challenge_task_id", itemId)
            builder.putObject("challenge_task_answers", JSONObject())
            answer = ChallengeAnswer(builder.json)
        }

        return answer
    }

    override fun submit(answer: ChallengeAnswer, callback: ResultCallback2<String>) {

        val user = authService.currentUser

        // An incomplete answer returns without calling the callback, so the caller gets neither a
        // status nor a result.
        if (answer.isComplete()) {

            // A non-empty photoUrl is read as a local file path and sends the photo instead of the
            // answers; one call never sends both.
            if (StringUtils.isEmpty(answer.photoUrl)) {
                submitAnswers(answer, callback, user)
            }else {
                uploadPhoto(answer, callback, user)
            }

        }
    }

    private fun uploadPhoto(answer: ChallengeAnswer, callback: ResultCallback2<String>, user: User?) {
        val req = RequestFactory.create(solutionContext.applicationContext, level, user).fetch(buildItemUrl(answer.itemId))
        // The file is sent as the part "photo" with type image/png.
        req.setMultipartFile("photo", "image/png", File(answer.photoUrl))
        req.asString().withResponse().setCallback(object: LevelResponseHandler(level){
            override fun onError(code: Int, message: String) {
                // Errors pass only the status code, and markSynced is not called.
                callback.onStatus(code)
            }

            override fun onSuccess(result: String) {
                repository.markSynced(answer)
                // Success is reported with a fixed 200 together with the server body.
                callback.onResult(200, result)
            }
        })
    }

    private fun submitAnswers(answer: ChallengeAnswer, callback: ResultCallback2<String>, user: User?) {
        val req = RequestFactory.create(solutionContext.applicationContext, level, user).fetch(buildItemUrl(answer.itemId))


        //Or submit the whole challenge to the api
        val body = JsonObject()

        body.add("challenge_task_id", JsonPrimitive(answer.itemId))

        body.add("moves", JsonPrimitive(answer.moves))

        // The org.json answers are copied into a Gson object by serialising them and parsing the
        // text again; the cast needs that text to be a JSON object.
        body.add("challenge_task_answers", JsonParser().parse(answer.assessmentAnswers.toString()) as JsonObject)

        body.add("device_id", JsonPrimitive(PreferenceStore.getDeviceId(solutionContext)))

        req.setJsonObjectBody(body)

        req.asString().withResponse().setCallback(object : LevelResponseHandler(level) {
            override fun onError(code: Int, message: String) {
                callback.onStatus(code)
            }

            override fun onSuccess(result: String) {
                repository.markSynced(answer)
                callback.onResult(200, result)
            }
        })
    }
}
