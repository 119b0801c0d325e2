/*
 * A list of strings read from a JSON array, in array order, that can be written back out as a
 * JSONArray. The Object-typed List methods return false or -1 for anything that is not a String,
 * null included.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class StringList extends ArrayList<String> {

    public StringList() {
    }

    public boolean removeString(String element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        // The type test keeps non-String objects away from ArrayList, and removeString calls
        // super.remove directly, so this override is never re-entered.
        return element instanceof String ? this.removeString((String) element) : false;
    }

    @Override
    public final int size() {
        // size() goes to count(), and count() has to keep calling super.size(); if it called
        // size() the two would recurse without end.
        return this.count();
    }

    public boolean containsString(String element) {
        return super.contains(element);
    }

    public int count() {
        return super.size();
    }

    public int indexOfString(String element) {
        return super.indexOf(element);
    }

    public int lastIndexOfString(String element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof String ? this.containsString((String) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof String ? this.indexOfString((String) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof String ? this.lastIndexOfString((String) element) : -1;
    }

    public StringList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int i = 0;

        for (int length = post.length(); i < length; ++i) {
            String value = JsonHelper.INSTANCE.getStringAt(post, i);
            // A null entry stops the whole parse with a NullPointerException.
            if (value == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(value);
        }

    }

    public final JSONArray toJsonArray() {
        // Builds a new JSONArray from the current elements on each call, in list order.
        return new JSONArray(this);
    }
}
