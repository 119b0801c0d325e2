/*
 * Provides the per-job rating endpoint that IdentifiedFeature uses to store JobFeedback records. A
 * UserJobCustomerRatingRepository, bound to the attendee identity looked up at construction, holds
 * those records.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.JobFeedback;
import io.aida.plato.repository.UserJobCustomerRatingRepository;

import kotlin.jvm.internal.Intrinsics;

public final class JobRatingFeature extends IdentifiedFeature<JobFeedback> {
	@Override
	public String getItemUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		// For itemId "12" this passes /jobs/12/job_ratings, leading slash included, to
		// buildJsonUrl under this feature.
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
				.format("/jobs/%s/job_ratings", new Object[]{itemId}));

	}


	public JobRatingFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new UserJobCustomerRatingRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
