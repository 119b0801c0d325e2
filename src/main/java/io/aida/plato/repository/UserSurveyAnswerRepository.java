/*
 * Keeps a user's survey answers as a PostList7 of SurveyResponse entries per organisation level,
 * user and feature, through ItemRepository. The table name is the level's form of
 * user_survey_answers. fetchItem reads a JSON array into a PostList7, and emptyList gives an empty
 * one.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.PostList7;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserSurveyAnswerRepository extends ItemRepository<SurveyResponse, PostList7> {
    public UserSurveyAnswerRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_survey_answers");
    }

    @Override
    public PostList7 fetchItem(String json) {
        return new PostList7(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected PostList7 emptyList() {
        return new PostList7();
    }

}
