/*
 * Holds one answered challenge task read from JSON: its task id, answers keyed by question id, a
 * completion flag, an optional photo URL and a move count. getAnswer turns a stored answer into a
 * QuizQuestion.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonHelper
import org.json.JSONException
import org.json.JSONObject

class ChallengeAnswer(json: JSONObject) : FlaggedItem(json.toString()) {

    private val challengeTaskId: String
    val assessmentAnswers: JSONObject
    private val complete: Boolean
    val photoUrl: String?
    val moves: Int?

    fun isComplete(): Boolean {
        return complete
    }

    /**
     * Submitted and complete are the same flag, read from is_complete and false when absent.
     */
    fun isSubmitted(): Boolean = isComplete()

    val answers: JSONObject
        get() = assessmentAnswers

    override fun getItemId(): String {
        return challengeTaskId
    }

    init {
        this.challengeTaskId = JsonHelper.getString2(json, "challenge_task_id")!!
        this.assessmentAnswers = JsonHelper.optJsonObject(json, "assessment_answers", JSONObject())
        this.complete = JsonHelper.optBoolean(json, "is_complete", false)
        this.photoUrl = JsonHelper.getString2(json, "photo_url")
        // A missing moves key gives -1.
        this.moves = JsonHelper.optInt(json, "moves", -1)
    }

    fun getAnswer(id: String): QuizQuestion {
        val iterator = assessmentAnswers.keys()
        try {
            while (iterator.hasNext()) {
                val key = iterator.next();
                if (key == id) {
                    // Unknown ids return a QuizQuestion over an empty object, never null.
                    return QuizQuestion(assessmentAnswers.get(key) as JSONObject)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
        return QuizQuestion(JSONObject())
    }
}
