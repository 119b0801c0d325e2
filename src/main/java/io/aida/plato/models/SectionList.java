/*
 * Holds Section2 options parsed in order from a JSON array. Overrides of contains, indexOf,
 * lastIndexOf and remove check the argument's type first. An argument that is not a Section2, null
 * included, gets false or -1 without reaching ArrayList. The typed helpers and count call the
 * ArrayList versions directly, which keeps the overrides from calling themselves.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class SectionList extends ArrayList<Section2> {
    public boolean containsSection(Section2 item) {
        return super.contains(item);
    }

    public int indexOfSection(Section2 item) {
        return super.indexOf(item);
    }

    public int lastIndexOfSection(Section2 item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final boolean contains(Object obj) {
        // Null fails instanceof, so this returns false even for a stored null.
        if (obj instanceof Section2) {
            return containsSection((Section2) obj);
        }
        return false;
    }

    public boolean removeSection(Section2 item) {
        return super.remove(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Section2) {
            return indexOfSection((Section2) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Section2) {
            return lastIndexOfSection((Section2) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Only remove(Object) is filtered; remove(int) by index is inherited unchanged.
        if (obj instanceof Section2) {
            return removeSection((Section2) obj);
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

    public SectionList(JSONArray sections) {
        Intrinsics.checkParameterIsNotNull(sections, "sections");
        int n = sections.length();
        for (int i = 0; i < n; i++) {
            // A null for any element throws a NullPointerException and stops construction.
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt((sections), i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            Section2 item = new Section2(jsonObjectAt);
            add(item);
        }
    }
}
