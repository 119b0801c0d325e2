package io.aida.plato.models;

import org.json.JSONArray;

// The notes the user took on a session
public final class SessionNoteList extends NoteList5 {

    public SessionNoteList() {
    }

    public SessionNoteList(JSONArray notes) {
        super(notes);
    }
}
