/*
 * Holds a list of FaqSection objects parsed from a JSON array and sorted into their natural order.
 * The Object-typed contains, indexOf, lastIndexOf and remove overrides return false or -1 for
 * arguments of any other type, including null. getSingle lets callers treat a one-section list
 * specially.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OptionList extends ArrayList<FaqSection> {

    public boolean containsItem(FaqSection l) {
        return super.contains(l);
    }

    public int indexOfItem(FaqSection l) {
        return super.indexOf(l);
    }

    public int lastIndexOfItem(FaqSection l) {
        return super.lastIndexOf(l);
    }

    public final boolean contains(Object o) {
        return o instanceof FaqSection && containsItem((FaqSection) o);
    }

    public boolean removeItem(FaqSection l) {
        return super.remove(l);
    }

    public final int indexOf(Object o) {
        return o instanceof FaqSection ? indexOfItem((FaqSection) o) : -1;
    }

    public final int lastIndexOf(Object o) {
        return o instanceof FaqSection ? lastIndexOfItem((FaqSection) o) : -1;
    }

    public final boolean remove(Object o) {
        return o instanceof FaqSection && removeItem((FaqSection) o);
    }

    /**
     * The size override goes through count, which calls ArrayList's size directly, so there is no
     * recursion.
     */
    public final int size() {
        return count();
    }

    public OptionList() {
    }

    public int count() {
        return super.size();
    }

    /**
     * Returns the only section when there is exactly one; an empty list or one with two or more
     * sections gives null.
     */
    public final FaqSection getSingle() {
        return size() == 1 ? get(0) : null;
    }

    public OptionList(JSONArray post) {
        super();
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null array entry makes the constructor throw a NullPointerException.
            if (object == null) {
                Intrinsics.throwNpe();
                throw (RuntimeException) null;
            }

            this.add(new FaqSection(object));
        }

        // The order comes from FaqSection's compareTo, not from the JSON array.
        Collections.sort(this);
    }
}
