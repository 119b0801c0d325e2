/*
 * Holds Slide objects parsed from a JSON array, kept in array order. The Object-typed contains,
 * remove, indexOf and lastIndexOf forward only Slide arguments to the ArrayList methods and return
 * false or -1 for anything else. size is answered by getNoteCount.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class NoteList3 extends ArrayList<Slide> {

    public NoteList3() {
    }

    public int getNoteCount() {
        // Uses super.size so that size, which calls this method, does not loop.
        return super.size();
    }

    public boolean containsNote(Slide note) {
        return super.contains(note);
    }

    public final boolean contains(Object element) {
        return element instanceof Slide?this.containsNote((Slide) element):false;
    }

    public boolean removeNote(Slide note) {
        return super.remove(note);
    }

    public final boolean remove(Object element) {
        return element instanceof Slide?this.removeNote((Slide) element):false;
    }

    public final int size() {
        return this.getNoteCount();
    }

    public int indexOfNote(Slide note) {
        return super.indexOf(note);
    }

    public final int indexOf(Object element) {
        return element instanceof Slide?this.indexOfNote((Slide) element):-1;
    }

    public int lastIndexOfNote(Slide note) {
        return super.lastIndexOf(note);
    }

    public final int lastIndexOf(Object element) {
        return element instanceof Slide?this.lastIndexOfNote((Slide) element):-1;
    }

    /**
     * Parses each array element into a Slide. A null object at any index throws a
     * NullPointerException, and no list is returned.
     */
    public NoteList3(@NotNull JSONArray jsonPost) {
        int length = jsonPost.length();

        for(int i = 0; i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(jsonPost, i);
            if(object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Slide(object));
        }

    }

}
