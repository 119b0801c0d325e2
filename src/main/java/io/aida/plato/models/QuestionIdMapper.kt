/*
 * Maps a survey question to its audio URL, which may be null.
 */
package io.aida.plato.models

import io.aida.plato.functional.Transformer

public class QuestionIdMapper : Transformer<SurveyQuestion, String?>() {
    override fun transform(input: SurveyQuestion): String? {
        return input.audioUrl
    }
}
