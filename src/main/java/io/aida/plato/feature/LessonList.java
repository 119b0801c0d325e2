/*
 * Loads lesson entries through the shared DataLoader. Only the endpoint name is specific here;
 * LessonRepository handles storage and parsing.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.EntryList2;
import io.aida.plato.repository.LessonRepository;

import org.jetbrains.annotations.NotNull;

public final class LessonList extends DataLoader<EntryList2> {
    public LessonList(
            @NotNull Context context,
            @NotNull String featureId,
            @NotNull OrganisationLevel level
    ) {
        super(context, featureId, level, new LessonRepository(context, featureId, level));
    }

    @Override
    protected String endpoint() {
        // Resource name that DataLoader uses when building request URLs for this feature.
        return "lessons";
    }
}
