/*
 * Holds FieldCondition items parsed in order from a JSON array. Overrides of contains, indexOf,
 * lastIndexOf and remove check the argument's type first. An argument that is not a
 * FieldCondition, null included, gets false or -1 without reaching ArrayList. The typed helpers
 * and count call the ArrayList versions directly, which keeps the overrides from calling
 * themselves.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class LocationList2 extends ArrayList<FieldCondition> {
    public boolean containsLocation(FieldCondition item) {
        return super.contains(item);
    }

    public int indexOfLocation(FieldCondition item) {
        return super.indexOf(item);
    }

    public int lastIndexOfLocation(FieldCondition item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final boolean contains(Object obj) {
        // Null fails instanceof, so this returns false even if a null element was stored.
        if (obj instanceof FieldCondition) {
            return containsLocation((FieldCondition) obj);
        }
        return false;
    }

    public boolean removeLocation(FieldCondition item) {
        return super.remove(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof FieldCondition) {
            return indexOfLocation((FieldCondition) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof FieldCondition) {
            return lastIndexOfLocation((FieldCondition) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Only remove(Object) is filtered; remove(int) by index is inherited unchanged.
        if (obj instanceof FieldCondition) {
            return removeLocation((FieldCondition) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        // Goes through count, which calls super.size, so size and count always agree.
        return count();
    }

    public int count() {
        return super.size();
    }

    public LocationList2(JSONArray locations) {
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        int n = locations.length();
        for (int i = 0; i < n; i++) {
            // A null for any element throws a NullPointerException and stops construction.
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt((locations), i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            FieldCondition item = new FieldCondition(jsonObjectAt);
            add(item);
        }
    }
}
