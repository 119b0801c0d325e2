/*
 * Lists jobs for one job state. The base class handles paging under the jobs path, and this class
 * narrows each request to service-provider jobs of the given state. Results are stored in a
 * JobStateRepository built for that same state id.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RemoteFetcher;
import io.aida.plato.content.base.RepositoryFeature;
import io.aida.plato.models.ContentList;
import io.aida.plato.repository.JobStateRepository;

import kotlin.jvm.internal.Intrinsics;

public final class JobFeature extends RepositoryFeature<ContentList> implements RemoteFetcher<ContentList> {
    /**
     * Used twice: once for the repository at construction and again in every request URL.
     */
    private final String jobStateId;

    @Override
    protected String getPath() {
        return "jobs";
    }

    @Override
    protected String buildUrl(String before, String after) {
        Intrinsics.checkParameterIsNotNull(before, "before");
        Intrinsics.checkParameterIsNotNull(after, "after");
        // Appends the extra filters to the base URL with an ampersand. For jobStateId 7 the URL
        // ends in &service_provider=true&job_state_id=7.
        return super.buildUrl(before, after) + "&service_provider=true&job_state_id=" + this.jobStateId;
    }

    public JobFeature(Context context, String featureId, OrganisationLevel level, String
            jobStateId) {
        super(context, featureId, level, new JobStateRepository(context, featureId, level, jobStateId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(jobStateId, "jobStateId");
        this.jobStateId = jobStateId;
    }
}
