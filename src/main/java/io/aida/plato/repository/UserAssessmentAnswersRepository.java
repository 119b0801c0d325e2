/*
 * Stores a user's assessment answers for one feature, each parsed from a JSON object into an
 * Assessment2, in a table whose name depends on the organisation level.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Assessment2;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserAssessmentAnswersRepository extends UserFeatureRepository<Assessment2> {

    /**
     * Here level and userId come before featureId, unlike the level repositories.
     */
    public UserAssessmentAnswersRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The level maps the base name user_assessment_answers to the table that is used.
        return getLevel().getTableName("user_assessment_answers");
    }

    @Override
    public Assessment2 fromJson(String json) {
        return new Assessment2(JsonHelper.INSTANCE.parseJsonObject(json));
    }


}
