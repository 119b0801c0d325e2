/*
 * Holds one submitted answer read from JSON: a list of option strings taken from the "options"
 * array, plus a free-text value from "answer_text".
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Answer {
    private final List<String> answerOptions;
    private final String answerText;

    public final List<String> getOptions() {
        return this.answerOptions;
    }

    public final String getValue() {
        return getAnswerText();
    }

    public final String getAnswerText() {
        return this.answerText;
    }

    public Answer(JSONObject json) {
        super();
        Intrinsics.checkParameterIsNotNull(json, "json");
        JSONArray options = JsonHelper.INSTANCE.getJsonArray(json, "options");
        ArrayList answerOptions = new ArrayList();
        this.answerOptions = (List)answerOptions;
        // Each array element is stored in its string form. An element whose read throws
        // JSONException is left out, so the list can be shorter than the array; for example, 3
        // entries with one failing give 2.
        int length = options.length();
        for(int i = 0; i < length; ++i) {
            try {
                Object option = options.get(i);
                this.answerOptions.add(option.toString());
            } catch (JSONException e) {
                ;
            }
        }

        this.answerText = JsonHelper.INSTANCE.getString2(json, "answer_text");
    }
}
