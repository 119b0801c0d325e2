/*
 * Stores a user's customer rating for a job as a JobFeedback per organisation level, user and
 * feature, through UserFeatureRepository. It names the table, which the level derives from
 * user_job_customer_ratings, and parses the stored JSON object into a JobFeedback.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.JobFeedback;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserJobCustomerRatingRepository extends UserFeatureRepository<JobFeedback> {
    public UserJobCustomerRatingRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_job_customer_ratings");
    }

    @Override
    public JobFeedback fromJson(String json) {
        return new JobFeedback(JsonHelper.INSTANCE.parseJsonObject(json));
    }
}
