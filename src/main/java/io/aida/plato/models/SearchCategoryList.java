/*
 * ArrayList of SearchCategory parsed from a JSON array, one category per element in array order.
 * The Object-typed contains, indexOf, lastIndexOf and remove give false or -1 for other types and
 * pass SearchCategory arguments to typed methods that call ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class SearchCategoryList extends ArrayList<SearchCategory> {

    public boolean containsCategory(SearchCategory element) {
        return super.contains(element);
    }

    public int indexOfCategory(SearchCategory element) {
        return super.indexOf(element);
    }

    public int lastIndexOfCategory(SearchCategory element) {
        return super.lastIndexOf(element);
    }

    public boolean removeCategory(SearchCategory element) {
        return super.remove(element);
    }

    @Override
    public final boolean contains(Object element) {
        // The type check comes first, so only SearchCategory arguments reach ArrayList's
        // equals-based search.
        return (element instanceof SearchCategory) ? containsCategory((SearchCategory) element) : false;
    }

    @Override
    public final int indexOf(Object element) {
        return (element instanceof SearchCategory) ? indexOfCategory((SearchCategory) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return (element instanceof SearchCategory) ? lastIndexOfCategory((SearchCategory) element) : -1;
    }

    @Override
    public final boolean remove(Object element) {
        return (element instanceof SearchCategory) ? removeCategory((SearchCategory) element) : false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * count reads the ArrayList size directly; size goes through it, so count must not call size
     * or the two would recurse.
     */
    public int count() {
        return super.size();
    }

    public SearchCategoryList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        int n = post.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            // A null element object aborts construction with a NullPointerException.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Each SearchCategory parses its own element; an element without an id throws, so one
            // bad entry fails the whole list.
            this.add(new SearchCategory(jsonObject));
        }
    }

}
