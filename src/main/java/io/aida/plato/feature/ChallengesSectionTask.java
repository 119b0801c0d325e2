/*
 * Refreshes a challenges section in two steps. It reads the challenge list from a ChallengeFeature
 * for the feature id and level, then loads one ChallengeTaskRepository for each challenge.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.Feature;
import io.aida.plato.util.Refreshable;

import java.util.List;

final class ChallengesSectionTask implements Refreshable {
   final Context appContext;
   final Feature feature;
   final OrganisationLevel organisationLevel;

   @Override
   public final void refresh() {
      ChallengeFeature challengeFeature =
              new ChallengeFeature(appContext, feature.getId(), organisationLevel);

      List<Challenge> challenges = challengeFeature.getChallenges();
      // Each repository is keyed by the feature id plus the challenge identity, and an empty
      // challenge list loads nothing.
      for (Challenge challenge : challenges) {
         new ChallengeTaskRepository(appContext, feature.getId(),
                 challenge.getIdentity(),
                 organisationLevel).load();
      }
   }

   ChallengesSectionTask(Context context, Feature feature, OrganisationLevel level) {
      appContext = context;
      this.feature = feature;
      organisationLevel = level;
   }
}
