/*
 * Holds ItemLink models parsed from a JSON array, in array order. The Object-typed List methods
 * (remove, contains, indexOf, lastIndexOf) route through typed helpers. Any argument that is not
 * an ItemLink, null included, gets false or -1 without the list being touched.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

// A list of notes
public final class NoteList4 extends ArrayList<ItemLink> {
    public NoteList4() {
    }

    public boolean removeNote(ItemLink element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        // The type test comes first, so a foreign object never reaches ArrayList. removeNote calls
        // super.remove directly, which skips this override and cannot loop back into it.
        return element instanceof ItemLink ? this.removeNote((ItemLink) element) : false;
    }

    @Override
    public final int size() {
        // size() goes to count(), and count() has to keep calling super.size(); if it called
        // size() the two would recurse without end.
        return this.count();
    }

    public boolean containsNote(ItemLink element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    public int indexOfNote(ItemLink element) {
        return super.indexOf(element);
    }

    public int lastIndexOfNote(ItemLink element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof ItemLink ? this.containsNote((ItemLink) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        // -1 is the same "not found" answer that ArrayList gives, so callers cannot tell a wrong
        // type from an absent element.
        return element instanceof ItemLink ? this.indexOfNote((ItemLink) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof ItemLink ? this.lastIndexOfNote((ItemLink) element) : -1;
    }

    public NoteList4(JSONArray notes) {
        Intrinsics.checkParameterIsNotNull(notes, "notes");
        int i = 0;

        for (int length = notes.length(); i < length; ++i) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(notes, i);
            // A null element stops the whole parse with a NullPointerException.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new ItemLink(jsonObject));
        }

    }
}
