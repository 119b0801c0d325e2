/*
 * Holds one assessment record read from JSON: its id, answers keyed by question id, a completion
 * flag, and start and end times. Times use -1 for unset, and the timing getters test for that
 * value.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonHelper
import org.json.JSONException
import org.json.JSONObject

class Assessment2(json: JSONObject) : FlaggedItem(json.toString()) {
    private val assessmentId: String
    private val assessmentAnswers: JSONObject

    private val complete: Boolean
    val startTime: Long
    val endTime: Long?

    val answers: JSONObject
        get() {
            return assessmentAnswers
        }

    val isComplete: Boolean
        get() = complete

    /**
     * Both times default to -1 when their key is absent, so a record with start_time but no
     * end_time counts as not started.
     */
    val isStarted: Boolean
        get() = !(endTime != null && endTime == -1L) && startTime != -1L

    val duration: Long
        get() {
        // Same test as isStarted, so start 1000 and end 1600 give 600, while any unset time gives
        // 0.
        return if ((!(endTime != null && endTime == -1L)) && startTime != -1L) {
            endTime!! - startTime
        } else {
            0
        }
    }

    override fun getItemId(): String {
        return assessmentId
    }

    fun getAnswer(id: String): Answer {
        val iterator = assessmentAnswers.keys()
        try {
            while (iterator.hasNext()) {
                val key = iterator.next()
                if (key == id) {
                    // A missing id never yields null, because the loop falls through to an Answer
                    // over an empty object.
                    return Answer(assessmentAnswers.get(key) as JSONObject)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }

        return Answer(JSONObject())
    }

    init {
        this.assessmentId = JsonHelper.getString2(json, "assessment_id")!!
        this.assessmentAnswers = JsonHelper.optJsonObject(json, "assessment_answers", JSONObject())
        this.startTime = JsonHelper.optLong(json, "start_time", -1)
        this.endTime = JsonHelper.optLong(json, "end_time", -1)
        this.complete = JsonHelper.optBoolean(json, "is_complete", false)
    }
}
