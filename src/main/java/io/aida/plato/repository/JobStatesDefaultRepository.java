/*
 * Holds job stages for a feature at an organisation level as a StageList, parsed from a JSON array
 * under the job_states key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.StageList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class JobStatesDefaultRepository extends LevelFeatureRepository<StageList> {

    public JobStatesDefaultRepository(Context context, String featureId,  OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public StageList fromJson(String json) {
        // Reads the text as a JSON array and passes it whole to StageList.
        return new StageList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected StageList createDefault() {
        return new StageList();
    }

    @Override
    protected String getTableKey() {
        // Differs from JobStatesRepository, which uses job_configuration.
        return "job_states";
    }
}
