/*
 * Models one survey or quiz question parsed from JSON: its text, media URLs, type code, mandatory
 * flag and list of options. Named predicates group the type codes into single-select, multi-select
 * and grid forms. isCorrectAnswer grades a QuizQuestion against the options. getOptionScore
 * returns the points of one option, and audioFileName turns the audio URL into a flat file name.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject

class SurveyQuestion(jsonObject: JSONObject) : BaseTile<SurveyQuestion>(jsonObject.toString()) {

    val id: String
    val text: String?
    override val position: Int
    private val questionType: Int
    val imageUrl: String
    val audioUrl: String
    private val mandatory: Boolean
    val options: SectionList

    val isMultipleChoice: Boolean
        get() = questionType == 2

    val isType4: Boolean
        get() = questionType == 4

    val isMandatory: Boolean
        get() = mandatory

    val isType1: Boolean
        get() = questionType == 1

    val isType0: Boolean
        get() = questionType == 0

    // The question types by name: 2 is answered with text, 0 and 4 (options in a grid) with one option,
    // 1 with several options
    val isTextQuestion: Boolean
        get() = isMultipleChoice

    val isFreeText: Boolean
        get() = isTextQuestion

    val isSingleSelect: Boolean
        get() = isType0 || isType4

    val isMultiSelect: Boolean
        get() = isType1

    val isGridOptions: Boolean
        get() = isType4

    val isGridType: Boolean
        get() = isGridOptions

    val isGridLayout: Boolean
        get() = isGridOptions

    init {
        // The id is required, and a missing one throws here. The question text may be null.
        id = JsonHelper.getString2(jsonObject, "id")!!
        text = JsonHelper.getString2(jsonObject, "question")
        position = JsonHelper.optInt(jsonObject, "position", 0)
        questionType = JsonHelper.optInt(jsonObject, "question_type", 0)
        imageUrl = JsonHelper.optString(jsonObject, "question_image_url", "")
        audioUrl = JsonHelper.optString(jsonObject, "audio_url", "")
        mandatory = JsonHelper.optBoolean(jsonObject, "is_mandatory", false)

        options = SectionList(JsonHelper.getJsonArray(jsonObject, "options"))
    }

    /**
     * For type 2, the answer text is compared with each non-empty option text, ignoring case, and
     * answerText must be non-null. For the other types, every option flagged correct must be among
     * the selected ids, and the number of selected ids must equal the number of correct options.
     * For example, with correct {a,b}: [a,b] passes, [a,b,c] fails because 2 ≠ 3, and [a] fails
     * because b is missing.
     */
    fun isCorrectAnswer(challengeTaskAnswer: QuizQuestion): Boolean {
        if (isMultipleChoice) {
            for (d in options) {
                if (StringUtils.isNotEmpty(d.option)) {
                    val option = d.option!!.lowercase()
                    if (option == challengeTaskAnswer.answerText!!.lowercase()) {
                        return true
                    }
                }
            }
        } else {
            var correctOptionCount = 0

            for (d in options) {
                if (d.isCorrectAnswer()) {
                    correctOptionCount++
                    if (!challengeTaskAnswer.options.contains(d.id)) {
                        return false
                    }
                }
            }
            return correctOptionCount == challengeTaskAnswer.options.size
        }
        return false
    }

    /**
     * The first option with a matching id wins. An unknown id scores 0.
     */
    fun getOptionScore(optionId: String): Int {
        for (d in options) {
            if (d.id == optionId) {
                return d.points
            }
        }
        return 0
    }

    /**
     * Two questions are equal exactly when compareTo reports 0, not when every field matches.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SurveyQuestion) {
            return this.compareTo(other) == 0
        } else {
            return false
        }
    }

    val audioFileName: String?
        get() {
            var fileName: String? = null
            if (audioUrl != null) {
                // If "survey_audio/" is absent, indexOf gives -1, which is raised to 0, so the
                // whole URL is kept. For example, "media/survey_audio/q1.mp3" becomes
                // "survey_audio_q1.mp3".
                val idx = audioUrl.indexOf("survey_audio/").coerceAtLeast(0)
                fileName = audioUrl.substring(idx, audioUrl.length)
                fileName = fileName.replace('/', '_')
            }
            return fileName
        }
}
