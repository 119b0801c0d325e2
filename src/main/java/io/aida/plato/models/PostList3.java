/*
 * ArrayList of NamedItem parsed from a JSON array, one item per element in array order. The
 * Object-typed contains, indexOf, lastIndexOf and remove return false or -1 for other types and
 * pass NamedItem arguments to typed methods that call ArrayList directly.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList3 extends ArrayList<NamedItem> {

    public boolean containsModel(NamedItem element) {
        return super.contains(element);
    }

    public int indexOfModel(NamedItem element) {
        return super.indexOf(element);
    }

    public int lastIndexOfModel(NamedItem element) {
        return super.lastIndexOf(element);
    }

    public boolean removeModel(NamedItem element) {
        return super.remove(element);
    }

    @Override
    public final boolean contains(Object element) {
        // The type check comes first, so a non-NamedItem argument never reaches the stored items'
        // equals.
        return (element instanceof NamedItem) ? containsModel((NamedItem) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return (element instanceof NamedItem) ? indexOfModel((NamedItem) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return (element instanceof NamedItem) ? lastIndexOfModel((NamedItem) element) : -1;
    }

    @Override
    public final boolean remove(Object element) {
        return (element instanceof NamedItem) ? removeModel((NamedItem) element) : false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * count reads the ArrayList size directly; size must go through it, since count calling size
     * would recurse without end.
     */
    public int count() {
        return super.size();
    }

    public PostList3(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int n = post.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element object aborts construction with a NullPointerException, so one bad
            // entry fails the whole list.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.add(new NamedItem(jsonObject));
        }
    }

}
