/*
 * Refreshes organisation survey results by fetching from an OrganisationSurveyRepository for the
 * feature id and level. ContentLoader pairs it with SurveysTask, and its callback ignores the
 * outcome.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Feature;
import io.aida.plato.util.Refreshable;

final class SurveyResultsTask implements Refreshable {
   final Context appContext;
   final Feature feature;
   final OrganisationLevel organisationLevel;

   @Override
   public final void refresh() {
      new OrganisationSurveyRepository(appContext,
              feature.getId(), organisationLevel).fetch(new SurveyResultsCallback());
   }

   SurveyResultsTask(Context context, Feature feature, OrganisationLevel level) {
      appContext = context;
      this.feature = feature;
      organisationLevel = level;
   }
}
