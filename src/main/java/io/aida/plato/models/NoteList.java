package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of Category2 parsed from a JSON array. The Object-taking overrides return false or -1 for
 * other types instead of searching.
 */
public final class NoteList extends ArrayList<Category2> {

    public boolean containsNote(Category2 note) {
        return super.contains(note);
    }

    public int indexOfNote(Category2 note) {
        return super.indexOf(note);
    }

    public int lastIndexOfNote(Category2 second) {
        return super.lastIndexOf(second);
    }

    public boolean removeNote(Category2 remove) {
        return super.remove(remove);
    }

    public int noteCount() {
        return super.size();
    }

    @Override
    public final boolean contains(Object o) {
        // Arguments of any other type never reach the list. Subtype matches still use Category2
        // equality.
        return o instanceof Category2? this.containsNote((Category2)o): false;
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof Category2? this.indexOfNote((Category2)o): -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof Category2? this.lastIndexOfNote((Category2)o): -1;
    }

    /**
     * size goes through noteCount, which calls super.size(). noteCount must not call size(), or
     * the two would recurse forever.
     */
    @Override
    public final int size() {
        return this.noteCount();
    }

    @Override
    public final boolean remove(Object o) {
        return o instanceof Category2? this.removeNote((Category2)o): false;
    }


    public NoteList(@NotNull JSONArray notes) {
        super();
        int i = 0;

        for(int length = notes.length(); i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(notes, i);

            // A null array entry aborts construction.
            if (object == null) {
                Intrinsics.throwNpe();
            }

            this.add(new Category2(object));
        }

    }

    /**
     * Same result as toJson.
     */
    public final OptionList2 toOptions() {
        return toJson();
    }

    /**
     * Builds one IdNamePair per note in list order, keeping only id and name. All other note
     * fields are dropped.
     */
    @NotNull
    public final OptionList2 toJson() {
        OptionList2 list = new OptionList2();
        Iterator<Category2> iterator = this.iterator();

        while(iterator.hasNext()) {
            Category2 cat = iterator.next();
            JsonObjectBuilder builder = new JsonObjectBuilder();
            builder.putString("id", cat.getId());
            builder.putString("name", cat.getName());
            JSONObject json = builder.getJson();
            list.add(new IdNamePair(json));
        }

        return list;
    }

}
