/*
 * Binds the user-and-feature repository to survey answers: rows live in the level's
 * "user_survey_answers" table, and each stored value is parsed as one JSON object into a
 * SurveyResponse.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

final public class SurveyAnswerRepository extends UserFeatureRepository<SurveyResponse> {


    public SurveyAnswerRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_survey_answers");
    }

    @Override
    public SurveyResponse fromJson(String contentJson) {
        // Parsed as an object, not an array: one response per stored value.
        return new SurveyResponse(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }


}
