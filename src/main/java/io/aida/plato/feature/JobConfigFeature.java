/*
 * Loads the job settings for one feature through DataLoader and a JobStatesRepository. It uses the
 * fixed jobs/configuration.json URL instead of a path segment. Several accessors expose the same
 * cached value, or start the same fetch, under different names.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.JobSettings;
import io.aida.plato.repository.JobStatesRepository;

import kotlin.jvm.internal.Intrinsics;

public final class JobConfigFeature extends DataLoader<JobSettings> {
	@Override
	protected String getPathSegment() {
		// The path segment must never be requested for this loader; any call ends in
		// IllegalStateException.
		throw new IllegalStateException();
	}

	@Override
	protected String getDefaultPath() {
		return "";
	}

	@Override
	protected String jobsConfigUrl(String before, String after) {
		Intrinsics.checkParameterIsNotNull(before, "before");
		Intrinsics.checkParameterIsNotNull(after, "after");
		// before and after are null-checked but otherwise ignored, so every call yields the same
		// configuration URL for this feature.
		return this.getLevel().buildUrl(this.getFeatureId(), "jobs/configuration.json");
	}

	public JobConfigFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new JobStatesRepository(context, featureId, level));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}

	public final JobSettings getJobSettings() {
		return getCached();
	}

	public final JobSettings getSettings() {
		return getCached();
	}

	public final void fetchJobSettings(ResultCallback<JobSettings> callback) {
		// Delegates to DataLoader's fetch, just like the callback overload of getConfig.
		fetch(callback);
	}

	public final JobSettings getConfig() {
		return getCached();
	}

	/**
	 * Despite its getter-style name, this overload starts a fetch; the no-argument getConfig only
	 * reads the cache.
	 */
	public final void getConfig(ResultCallback<JobSettings> callback) {
		fetch(callback);
	}
}
