/*
 * Wraps job categories, one TitledGroup per element of a JSON array, kept in array order. Typed
 * lookups forward to ArrayList. The Object overrides answer false or -1 for anything that is not a
 * TitledGroup, null included.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class JobCategoryList extends ArrayList<TitledGroup> {

    public boolean contains(TitledGroup titledGroup) {
        return super.contains(titledGroup);
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof TitledGroup ? contains((TitledGroup) obj) : false;
    }

    public int indexOf(TitledGroup titledGroup) {
        return super.indexOf(titledGroup);
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof TitledGroup ? indexOf((TitledGroup) obj) : -1;
    }

    public int lastIndexOf(TitledGroup titledGroup) {
        return super.lastIndexOf(titledGroup);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof TitledGroup ? lastIndexOf((TitledGroup) obj) : -1;
    }

    @Override
    public final int size() {
        // size() reads ArrayList's count through getCount(), which calls super.size(). Routing
        // getCount() through size() instead would recurse without end.
        return getCount();
    }

    public boolean remove(TitledGroup titledGroup) {
        return super.remove(titledGroup);
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof TitledGroup ? remove((TitledGroup) obj) : false;
    }

    public int getCount() {
        return super.size();
    }

    public JobCategoryList(JSONArray post) {
        Intrinsics.checkParameterIsNotNull(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            // Each element must be a JSON object; otherwise construction fails with a
            // NullPointerException and no list is produced.
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            add(new TitledGroup(object));
        }
    }
}
