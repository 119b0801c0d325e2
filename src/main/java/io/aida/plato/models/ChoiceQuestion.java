/*
 * Holds a question's options and an optional free-text answer read from JSON. getOption prefers
 * the text answer and falls back to the first option.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;

public final class ChoiceQuestion {

    //region: Member variables

    private final String answerText;
    private final List<String> options;

    //endregion

    //region: Constructor

    public ChoiceQuestion(@NotNull JSONObject json) {
        JSONArray optionsJson = JsonHelper.INSTANCE.getJsonArray(json, "options");
        this.options = new ArrayList<>();

        int length = optionsJson.length();

        for (int i = 0; i < length; i++) {
            try {
                // Each element becomes a string through toString, so numeric options are kept as
                // well. An element whose read throws JSONException is dropped without notice.
                this.options.add(optionsJson.get(i).toString());
            } catch (JSONException ignore) {
            }
        }
        this.answerText = JsonHelper.INSTANCE.getString2(json, "answer_text");
    }

    //endregion

    //region: Accessors

    public final String getAnswerText() {
        return this.answerText;
    }

    // The text answer, or else the chosen option
    public final String getOption() {
        // For example, answer_text "blue" returns "blue". An empty answer_text with options
        // ["a","b"] returns "a", and with neither it returns null.
        if (StringUtils.isNotEmpty(this.answerText)) {
            return this.answerText;
        }
        return this.options.isEmpty() ? null : this.options.get(0);
    }

    public final List<String> getOptions() {
        return this.options;
    }

    public final boolean hasAnswer() {
        // True when there is a non-empty text answer or at least one option, which is the same
        // condition under which getOption returns non-null.
        return StringUtils.isNotEmpty(this.answerText) || this.options.size() > 0;
    }

    //endregion
}
