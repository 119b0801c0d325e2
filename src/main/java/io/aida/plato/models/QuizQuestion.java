/*
 * Reads a quiz question's answer text and its option strings from JSON.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class QuizQuestion {

    private final String answerText;
    @NotNull
    private final List<String> options;

    public QuizQuestion(@NotNull JSONObject jsonObject) {
        JSONArray optionsArray = JsonHelper.INSTANCE.getJsonArray(jsonObject, "options");
        this.options = new ArrayList<String>();
        int length = optionsArray.length();

        for (int i = 0; i < length; ++i) {
            try {
                // Each option is stored in its toString form, so the number 3 becomes the text
                // "3". An entry that raises JSONException is left out, and later options move down
                // one place.
                getOptions().add(optionsArray.get(i).toString());
            } catch (JSONException e) {
                // options that cannot be read are skipped
            }
        }
        this.answerText = JsonHelper.INSTANCE.getString(jsonObject, "answer_text");
    }


    public final String getAnswerText() {
        return answerText;
    }

    @NotNull
    public final List<String> getOptions() {
        return options;
    }

}
