/*
 * Reads a survey JSON object, but the only thing stored and exposed is the QuestionList built from
 * the "questions" array.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Survey extends JsonModel {
    private final QuestionList questions;

    public final QuestionList getQuestions() {
        return this.questions;
    }

    public Survey(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper.INSTANCE.getString2(jsonObject, "id");
        JsonHelper.INSTANCE.getString2(jsonObject, "identity");
        JsonHelper.INSTANCE.getString2(jsonObject, "title");
        JsonHelper.INSTANCE.getString2(jsonObject, "description");
        JsonHelper.INSTANCE.optString(jsonObject, "feature_selection_id", "");
        JSONArray cover = JsonHelper.INSTANCE.getJsonArray(jsonObject, "cover");
        new Cover2(cover);
        JsonHelper.INSTANCE.optBoolean(jsonObject, "is_closed", false);
        JSONArray questions = JsonHelper.INSTANCE.getJsonArray(jsonObject, "questions");
        this.questions = new QuestionList(questions);
    }
}
