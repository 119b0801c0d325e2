/*
 * Builds a list of SpinWheelConfig entries from a JSON array, one per element, in array order. The
 * typed overrides of contains, indexOf, lastIndexOf and remove give "not found" for objects of
 * other types and delegate the rest to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemList extends ArrayList<SpinWheelConfig> {

    public ItemList() {}

    /**
     * A null array is rejected. An element that the helper cannot read as an object stops the
     * build with a null-pointer exception.
     */
    public ItemList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int size = post.length();

        for (int i = 0; i < size; ++i) {
            JSONObject itemJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (itemJson != null) {
                this.add(new SpinWheelConfig(itemJson));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

    }

    public int count() {
        return super.size();
    }

    public boolean containsItem(SpinWheelConfig o) {
        return super.contains(o);
    }

    public int indexOfItem(SpinWheelConfig o) {
        return super.indexOf(o);
    }

    public int lastIndexOfItem(SpinWheelConfig o) {
        return super.lastIndexOf(o);
    }

    public boolean removeItem(SpinWheelConfig o) {
        return super.remove(o);
    }

    @Override
    public final boolean contains(Object o) {
        // A non-SpinWheelConfig argument yields false without scanning. The index lookups below
        // return -1 in the same case.
        return o instanceof SpinWheelConfig ? this.containsItem((SpinWheelConfig)o) : false;
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof SpinWheelConfig ? this.indexOfItem((SpinWheelConfig)o) : -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof SpinWheelConfig ? this.lastIndexOfItem((SpinWheelConfig)o) : -1;
    }

    @Override
    public final boolean remove(Object o) {
        // Removes the first equal entry only when the argument has the element type.
        return o instanceof SpinWheelConfig ? this.removeItem((SpinWheelConfig)o) : false;
    }

    @Override
    public final int size() {
        // Size comes from count, which reads the ArrayList size.
        return this.count();
    }

}
