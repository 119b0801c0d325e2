package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RemoteFetcher;
import io.aida.plato.content.base.RepositoryFeature;
import io.aida.plato.models.ContentList;
import io.aida.plato.repository.JobStateRepository;

import m.x.d.Intrinsics;

public final class JobFeature extends RepositoryFeature<ContentList> implements RemoteFetcher<ContentList> {
    private final String jobStateId;

    @Override
    protected String getPath() {
        return "jobs";
    }

    @Override
    protected String buildUrl(String before, String after) {
        Intrinsics.b(before, "before");
        Intrinsics.b(after, "after");
        return super.buildUrl(before, after) + "&service_provider=true&job_state_id=" + this.jobStateId;
    }

    public JobFeature(Context context, String featureId, OrganisationLevel level, String
            jobStateId) {
        super(context, featureId, level, new JobStateRepository(context, featureId, level, jobStateId));
        Intrinsics.b(context, "context");
        Intrinsics.b(featureId, "featureId");
        Intrinsics.b(level, "level");
        Intrinsics.b(jobStateId, "jobStateId");
        this.jobStateId = jobStateId;
    }
}
