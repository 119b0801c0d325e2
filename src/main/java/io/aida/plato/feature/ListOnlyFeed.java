/*
 * Lists session notes through a repository built from the attendee identity stored for this level
 * and the feature id. getItemUrl returns an empty string for every item id.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList5;
import io.aida.plato.repository.SessionNotesRepository;

public final class ListOnlyFeed extends OrganisationSource<Note, NoteList5> {

    public ListOnlyFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new SessionNotesRepository(context, organisationLevel, PreferenceStore.instance.getAttendeeIdentity(context, organisationLevel), featureId), false, false);
    }

    @Override
    public String getItemUrl(String itemId) {
        return "";
    }
}
