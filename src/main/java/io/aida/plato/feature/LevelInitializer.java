/*
 * Refreshes the current user for an organisation level by calling
 * UserAuthService.refreshCurrentUser with a callback that discards the outcome. ContentLoader
 * hands it over before any section task.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.Refreshable;

final class LevelInitializer implements Refreshable {
    final Context appContext;
    final OrganisationLevel organisationLevel;

    @Override
    public final void refresh() {
        new UserAuthService(
                appContext, organisationLevel)
                .refreshCurrentUser(new LevelInitCallback());
    }

    LevelInitializer(Context context, OrganisationLevel level) {
        appContext = context;
        organisationLevel = level;
    }
}
