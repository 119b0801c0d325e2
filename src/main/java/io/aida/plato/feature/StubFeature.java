package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList;
import io.aida.plato.repository.EventNoteRepository;

import m.x.d.Intrinsics;

public final class StubFeature extends OrganisationSource<Note, NoteList> {
    @Override
    public String getUrl(String itemId) {
        Intrinsics.b(itemId, "itemId");
        return "";
    }

    public StubFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new EventNoteRepository(context,
                level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), false, false);
        Intrinsics.b(context, "context");
        Intrinsics.b(featureId, "featureId");
        Intrinsics.b(level, "level");
    }
}
