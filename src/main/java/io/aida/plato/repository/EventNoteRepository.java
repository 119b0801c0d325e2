/*
 * Binds the generic item repository to event notes: the level supplies the "user_event_notes"
 * table, stored content is parsed as a JSON array into a NoteList5, and an empty NoteList5 is the
 * fallback list.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList5;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonHelper;

final public class EventNoteRepository extends ItemRepository<Note, NoteList5> {




    public EventNoteRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        // Arguments pass through unchanged in level, user, feature order.
        super(context, level, userId, featureId);
    }


    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_event_notes");
    }



    @Override
    protected NoteList5 emptyList() {
        return new NoteList5();
    }

    @Override
    public NoteList5 fetchItem(String contentJson) {
        return new NoteList5(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }


}
