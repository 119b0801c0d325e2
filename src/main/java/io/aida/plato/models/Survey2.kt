/*
 * Builds a survey from JSON: identity, title, closed and anonymity flags, a time, optional
 * starting and ending screens, and a question bank wrapped as Survey. Counts and audio lists are
 * derived on each call. canAnswer, canEdit and isBlocked share one rule based on the user's
 * SurveyResponse.
 */
package io.aida.plato.models

import io.aida.plato.functional.CollectionOps
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject
import java.util.Date

/*
 * This subclass of JsonModel is an actual model whose structure is specific to this app.
 */
public class Survey2(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Comparable<Survey2>, StringMatcher {
    val id: String
    val title: String?

    private val closed: Boolean
    private val questionBank: Survey
    public val time: Date?
    private val canAnswerAgain: Boolean
    private val allowAnonymous: Boolean
    public val autoRotate: Boolean?
    public val startingTitle: String?
    public val startingDescription: String?
    public val startingAudioUrl: String?
    public val endingTitle: String?
    public val endingDescription: String?
    public val endingAudioUrl: String?

    public val questions: QuestionList
        get() = questionBank.getQuestions()

    public val questionCount: Int
        get() = this.questions.size

    /**
     * Starting and ending screens each add one item, so 5 questions with a starting title and no
     * ending give 6.
     */
    public val itemCount: Int
        get() {
            val s1 = if (hasStarting()) 1 else 0
            val s2 = if (hasEnding()) 1 else 0
            return this.questionCount + s1 + s2
        }

    init {
        this.id = JsonHelper.getString2(jsonObject, "identity")!!
        this.title = JsonHelper.getString2(jsonObject, "title")
        // Read but not stored
        JsonHelper.getString2(jsonObject, "description")
        JsonHelper.optString(jsonObject, "feature_selection_id", "")
        Cover2(JsonHelper.getJsonArray(jsonObject, "cover"))
        this.closed = JsonHelper.optBoolean(jsonObject, "is_closed", false)
        this.questionBank = Survey(JsonHelper.optJsonObject(jsonObject, "question_bank", JSONObject()))
        this.time = JsonHelper.getEpochDate(jsonObject, "time")
        this.canAnswerAgain = JsonHelper.optBoolean(jsonObject, "can_answer_again", false)
        this.autoRotate = JsonHelper.optBoolean(jsonObject, "auto_rotate", false)
        this.allowAnonymous = JsonHelper.optBoolean(jsonObject, "allow_anonymous", false)
        this.startingTitle = JsonHelper.getString2(jsonObject, "starting_title")
        this.startingDescription = JsonHelper.getString2(jsonObject, "starting_description")
        this.startingAudioUrl = JsonHelper.getString2(jsonObject, "starting_audio_url")
        this.endingTitle = JsonHelper.getString2(jsonObject, "ending_title")
        this.endingDescription = JsonHelper.getString2(jsonObject, "ending_description")
        this.endingAudioUrl = JsonHelper.getString2(jsonObject, "ending_audio_url")
    }

    public val isClosed: Boolean
        get() = this.closed

    public val isAnonymousAllowed: Boolean
        get() = this.allowAnonymous

    /**
     * A screen counts only if its title or description is non-blank; an audio URL alone adds no
     * screen, and hasStarting follows the same rule.
     */
    public fun hasEnding(): Boolean {
        return StringUtils.isNotBlank(this.endingTitle) || StringUtils.isNotBlank(this.endingDescription)
    }

    public fun hasStarting(): Boolean {
        return StringUtils.isNotBlank(this.startingTitle) || StringUtils.isNotBlank(this.startingDescription)
    }

    /**
     * Sorts newest first, because an earlier time returns 1 and sorts after. Equal times,
     * including both null, give 0, and a null time set against a non-null one throws.
     */
    override fun compareTo(other: Survey2): Int {
        return if (this.time == other.time) {
            0
        } else if (this.time!!.before(other.time)) {
            1
        } else {
            -1
        }
    }

    /**
     * A closed survey returns true before the response is examined. Otherwise the result is true
     * only when can_answer_again is false and u exists with complete true.
     */
    public fun canAnswer(u: SurveyResponse?): Boolean {
        if (this.closed) {
            return true
        }
        return !this.canAnswerAgain && u != null && u.complete!!
    }

    public fun canEdit(u: SurveyResponse?): Boolean {
        return this.canAnswer(u)
    }

    /**
     * canEdit and isBlocked are canAnswer and its negation, so changing canAnswer changes all
     * three.
     */
    public fun isBlocked(u: SurveyResponse?): Boolean {
        return !this.canAnswer(u)
    }

    /**
     * Order is question audio in bank order, then starting, then ending, with null and blank
     * entries dropped.
     */
    val audioUrls: List<String?>
        get() {
            // Transform questions into a list of audio urls
            var list: MutableList<String?> = CollectionOps.map(this.questionBank.getQuestions(), QuestionIdMapper()).toMutableList()

            list.add(startingAudioUrl)
            list.add(endingAudioUrl)

            // Filter out blanks
            list = CollectionOps.filter(list, NonBlankFilter())

            return list
        }

    companion object {

        /**
         * Readable anywhere but settable only inside Survey2; currentUserId and getType both
         * return it.
         */
        public var typeName: String = "Survey"
            private set

        // The type that events about a survey carry
        fun currentUserId(): String = typeName

        fun getType(): String = typeName
    }

    override fun matches(filter: String): Boolean {
        if (StringUtils.isBlank(filter)) {
            return true
        }
        // With a non-blank filter a null title throws, and matching is a case-insensitive
        // substring test.
        return this.title!!.lowercase().contains(filter.lowercase())
    }
}
