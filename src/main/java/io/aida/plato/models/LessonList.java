package io.aida.plato.models;

import org.json.JSONArray;

// The lessons of a learning module feature
public final class LessonList extends EntryList2 {

    public LessonList() {
    }

    public LessonList(JSONArray lessons) {
        super(lessons);
    }
}
