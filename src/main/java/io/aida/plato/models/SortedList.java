/*
 * Holds exhibitors in their natural Comparable order. Both the copying constructor and the JSON
 * constructor sort after filling the list. copy returns a new sorted list with the same elements.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SortedList extends BaseList<Exhibitor> {

    public SortedList() {}

    @Override
    public BaseList<Exhibitor> copy() {
        // The copy goes through the collection constructor, so it is sorted as well.
        return new SortedList(this);
    }

    public SortedList(Collection<Exhibitor> collection) {
        super(collection);
        // Sorting uses Exhibitor's own compareTo, after the base list has taken the elements.
        Collections.sort(this);
    }

    public SortedList(JSONArray post) {
        // A null array is rejected. Any element that cannot be read as an object aborts with a
        // null-pointer exception before the sort.
        Intrinsics.checkParameterIsNotNull(post, "post");
        int size = post.length();

        for (int i = 0; i < size; ++i) {
            JSONObject itemJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (itemJson != null) {
                this.add(new Exhibitor(itemJson));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        Collections.sort(this);
    }

}
