/*
 * Builds a list of FieldDependency entries from a JSON array, in array order. The typed overrides
 * of contains, indexOf, lastIndexOf and remove give "not found" for any other type and otherwise
 * delegate to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemList2 extends ArrayList<FieldDependency> {

    public ItemList2(JSONArray post) {

        // A null array is rejected. An element the helper cannot read as an object stops
        // construction with a null-pointer exception.
        Intrinsics.checkParameterIsNotNull(post, "post");
        int size = post.length();

        for (int i = 0; i < size; ++i) {
            JSONObject itemJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (itemJson != null) {
                this.add(new FieldDependency(itemJson));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

    }

    public int count() {
        return super.size();
    }

    public boolean containsItem(FieldDependency o) {
        return super.contains(o);
    }

    public int indexOfItem(FieldDependency o) {
        return super.indexOf(o);
    }

    public int lastIndexOfItem(FieldDependency o) {
        return super.lastIndexOf(o);
    }

    public boolean removeItem(FieldDependency o) {
        return super.remove(o);
    }

    @Override
    public final boolean contains(Object o) {
        // A non-FieldDependency argument gives false without a scan, and the index lookups below
        // give -1.
        return o instanceof FieldDependency ? this.containsItem((FieldDependency)o) : false;
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof FieldDependency ? this.indexOfItem((FieldDependency)o) : -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof FieldDependency ? this.lastIndexOfItem((FieldDependency)o) : -1;
    }

    @Override
    public final boolean remove(Object o) {
        // Removes the first equal dependency, and only when the argument has the element type.
        return o instanceof FieldDependency ? this.removeItem((FieldDependency)o) : false;
    }

    @Override
    public final int size() {
        // Size is read through count from the ArrayList size.
        return this.count();
    }

}
