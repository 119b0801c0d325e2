/*
 * Loads countdown timer results through the shared DataLoader. The only part specific to this
 * feature is the endpoint name; CountdownTimerRepository handles storage and parsing.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.CountdownResult;
import io.aida.plato.repository.CountdownTimerRepository;

import org.jetbrains.annotations.NotNull;

public final class CountdownTimerList extends DataLoader<CountdownResult> {
    public CountdownTimerList(
            @NotNull Context context,
            @NotNull String featureId,
            @NotNull OrganisationLevel level
    ) {
        super(context, featureId, level, new CountdownTimerRepository(context, featureId, level));
    }

    @Override
    protected String endpoint() {
        // Resource name that DataLoader uses when it builds request URLs for this feature.
        return "countdown_timers";
    }
}
