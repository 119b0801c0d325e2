/*
 * Turns a JSON array into a list of Cover models, one per element, in array order. The typed
 * overrides of contains, indexOf, lastIndexOf and remove return "not found" for any object that is
 * not a Cover and delegate the rest to the ArrayList behaviour.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoverList extends ArrayList<Cover> {

    public CoverList() {}

    /**
     * Rejects a null array. Any element the helper cannot read as an object aborts the whole build
     * with a null-pointer exception.
     */
    public CoverList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int size = post.length();

        for (int i = 0; i < size; ++i) {
            JSONObject itemJson = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (itemJson != null) {
                this.add(new Cover(itemJson));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

    }

    public int count() {
        return super.size();
    }

    public final Cover getCover() {
        return getSingle();
    }

    /**
     * Returns the cover only when the list holds exactly one. With zero or two or more covers the
     * result is null.
     */
    public final Cover getSingle() {
        return this.size() == 1 ? (Cover)this.get(0) : null;
    }

    public boolean containsItem(Cover o) {
        return super.contains(o);
    }

    public int indexOfItem(Cover o) {
        return super.indexOf(o);
    }

    public int lastIndexOfItem(Cover o) {
        return super.lastIndexOf(o);
    }

    public boolean removeItem(Cover o) {
        return super.remove(o);
    }

    /**
     * Non-Cover arguments short-circuit to false here, and to -1 in the two index lookups below,
     * without searching the list.
     */
    @Override
    public final boolean contains(Object o) {
        return o instanceof Cover ? this.containsItem((Cover)o) : false;
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof Cover ? this.indexOfItem((Cover)o) : -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof Cover ? this.lastIndexOfItem((Cover)o) : -1;
    }

    @Override
    public final boolean remove(Object o) {
        return o instanceof Cover ? this.removeItem((Cover)o) : false;
    }

    /**
     * Reports the ArrayList size through count.
     */
    @Override
    public final int size() {
        return this.count();
    }

}
