/*
 * Refreshes an agenda section. It builds two record stores for the section's feature id and
 * organisation level, one of SessionStatus records and one of RatingFeedback records, and loads
 * both each time refresh runs.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.Feature;
import io.aida.plato.models.RatingFeedback;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.util.Refreshable;

final class AgendaSectionTask implements Refreshable {
   final Context appContext;
   final Feature feature;
   final OrganisationLevel organisationLevel;

   @Override
   public final void refresh() {
      RecordStore<SessionStatus> sessionAttendance =
              new RsvpFeature(appContext,
              feature.getId(),
              organisationLevel);

      RecordStore<RatingFeedback> sessionFeedback =
          new RatingFeature(appContext,
              feature.getId(),
              organisationLevel);
      // Both stores are built before either one loads, and attendance loads before feedback.
      sessionAttendance.load();
      sessionFeedback.load();
   }

   AgendaSectionTask(Context context, Feature feature, OrganisationLevel level) {
      appContext = context;
      this.feature = feature;
      organisationLevel = level;
   }
}
