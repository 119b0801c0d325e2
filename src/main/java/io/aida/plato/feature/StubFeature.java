/*
 * Binds a feature id to locally stored notes through an EventNoteRepository but has no remote
 * endpoint: getUrl returns an empty string for every item id.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList5;
import io.aida.plato.repository.EventNoteRepository;

import kotlin.jvm.internal.Intrinsics;

public final class StubFeature extends OrganisationSource<Note, NoteList5> {
    @Override
    public String getUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        return "";
    }

    public StubFeature(Context context, String featureId, OrganisationLevel level) {
        // Both trailing flags go to the OrganisationSource base as false. The repository uses the
        // attendee identity read from PreferenceStore at construction.
        super(context, featureId, level, new EventNoteRepository(context,
                level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), false, false);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
