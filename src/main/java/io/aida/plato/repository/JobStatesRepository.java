/*
 * Holds job settings for a feature at an organisation level as one JobSettings object, read from a
 * JSON object under the job_configuration key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.JobSettings;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

import org.json.JSONObject;

public final class JobStatesRepository extends LevelFeatureRepository<JobSettings> {


    public JobStatesRepository(Context context, String featureId,  OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public JobSettings fromJson(String json) {
        // Reads a JSON object, not an array as the list repositories in this package do.
        return new JobSettings(JsonHelper.INSTANCE.parseJsonObject(json));
    }

    @Override
    protected JobSettings createDefault() {
        // The default wraps a fresh, empty JSONObject instead of calling a no-argument
        // constructor.
        return new JobSettings(new JSONObject());
    }

    @Override
    protected String getTableKey() {
        return "job_configuration";
    }
}
