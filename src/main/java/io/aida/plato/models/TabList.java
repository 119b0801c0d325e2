/*
 * Builds Section tabs from a JSON array, passes the same type string to each one, and then sorts
 * them into their natural order. Overrides of contains, indexOf, lastIndexOf and remove check the
 * argument's type first. An argument that is not a Section, null included, gets false or -1
 * without reaching ArrayList. The typed helpers and count call the ArrayList versions directly.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class TabList extends ArrayList<Section> {
    public boolean containsTab(Section item) {
        return super.contains(item);
    }

    public int indexOfTab(Section item) {
        return super.indexOf(item);
    }

    public int lastIndexOfTab(Section item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final boolean contains(Object obj) {
        // Null fails instanceof, so this returns false even for a stored null.
        if (obj instanceof Section) {
            return containsTab((Section) obj);
        }
        return false;
    }

    public boolean removeTab(Section item) {
        return super.remove(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Section) {
            return indexOfTab((Section) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Section) {
            return lastIndexOfTab((Section) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Section) {
            return removeTab((Section) obj);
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

    public TabList(JSONArray tabs, String type) {
        Intrinsics.checkParameterIsNotNull(tabs, "tabs");
        Intrinsics.checkParameterIsNotNull(type, "type");
        int n = tabs.length();
        for (int i = 0; i < n; i++) {
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt((tabs), i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            // Every tab receives the same type string given to the constructor.
            Section tab = new Section(jsonObjectAt, type);
            add(tab);
        }
        // Sorting runs once, after all tabs are added, using Section's compareTo. Collections.sort
        // is stable, so tabs that compare equal keep their array order.
        Collections.sort(this);
    }
}
