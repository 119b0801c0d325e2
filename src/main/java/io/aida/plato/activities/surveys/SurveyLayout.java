package io.aida.plato.activities.surveys;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class SurveyLayout {

    private final FeatureConfig config;

    public SurveyLayout(FeatureConfig config) {
        if (config == null) {
            this.config = new FeatureConfig(new JSONObject());
        } else {
            this.config = config;
        }
    }

    // "questions_pager" shows one question a page, "questions_list" all questions in one list
    public final String getQuestionsPager() {
        return config.getBoolean("questions_pager", true) ? "questions_pager" : "questions_list";
    }
}
