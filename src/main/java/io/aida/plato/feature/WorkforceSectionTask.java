/*
 * Refreshes a workforce section in three steps for the feature id and level: it loads the job
 * repository, reads the job settings, then fetches job logs with a callback that discards the
 * outcome.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JobSettings;
import io.aida.plato.util.Refreshable;

final class WorkforceSectionTask implements Refreshable {
   final Context appContext;
   final Feature feature;
   final OrganisationLevel organisationLevel;

   @Override
   public final void refresh() {
      new JobRepository(appContext, feature.getId(), organisationLevel).load();
      // The worker flag read here is a constructor argument of JobLogsFeed, so the settings must
      // be read before the feed is built.
      JobSettings settings = new JobConfigFeature(
              appContext, feature.getId(), organisationLevel).getJobSettings();
      new JobLogsFeed(appContext, feature.getId(),
              organisationLevel, settings.isWorker()).fetch(new WorkforceCallback());
   }

   WorkforceSectionTask(Context context, Feature feature, OrganisationLevel level) {
      appContext = context;
      this.feature = feature;
      organisationLevel = level;
   }
}
