/*
 * Binds ItemRepository to Note entries collected in a SessionNoteList. Stored JSON array text
 * becomes a SessionNoteList, the organisation level derives the table name from
 * "user_session_notes", and a SessionNoteList built with no JSON is the empty value.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Note;
import io.aida.plato.models.SessionNoteList;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SessionNotesRepository extends ItemRepository<Note, SessionNoteList> {

    public SessionNotesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().tableName("user_session_notes");
    }

    @Override
    public SessionNoteList fetchItem(String json) {
        // Rejects null before parsing. Unlike the single-record repositories, the whole text is
        // read as a JSON array of notes.
        Intrinsics.checkParameterIsNotNull(json, "json");
        return new SessionNoteList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected SessionNoteList emptyList() {
        // Uses the no-argument constructor, whereas OfflineContactsRepository passes an explicit
        // new JSONArray.
        return new SessionNoteList();
    }
}
