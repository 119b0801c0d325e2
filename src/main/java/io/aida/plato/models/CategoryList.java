/*
 * Holds the AuthProvider items parsed from a JSON array, in array order. Overrides of contains,
 * indexOf, lastIndexOf and remove check the argument's type first. An argument that is not an
 * AuthProvider, null included, gets false or -1 without reaching ArrayList. The typed helpers and
 * count call the ArrayList versions directly, which keeps the overrides from calling themselves.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class CategoryList extends ArrayList<AuthProvider> {
    public boolean containsCategory(AuthProvider item) {
        return super.contains(item);
    }

    public int indexOfCategory(AuthProvider item) {
        return super.indexOf(item);
    }

    public int lastIndexOfCategory(AuthProvider item) {
        return super.lastIndexOf(item);
    }

    @Override
    public final boolean contains(Object obj) {
        // A null or foreign object fails instanceof, so this returns false even if a null element
        // was added.
        if (obj instanceof AuthProvider) {
            return containsCategory((AuthProvider) obj);
        }
        return false;
    }

    public boolean removeCategory(AuthProvider item) {
        return super.remove(item);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof AuthProvider) {
            return indexOfCategory((AuthProvider) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof AuthProvider) {
            return lastIndexOfCategory((AuthProvider) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Only remove(Object) is guarded; remove(int) by index still goes straight to ArrayList.
        if (obj instanceof AuthProvider) {
            return removeCategory((AuthProvider) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        // size goes through count, which calls super.size, so both always report the same number.
        return count();
    }

    public int count() {
        return super.size();
    }

    public CategoryList(JSONArray categories) {
        Intrinsics.checkParameterIsNotNull(categories, "categories");
        int n = categories.length();
        for (int i = 0; i < n; i++) {
            // A null for any element throws a NullPointerException, so the list is either fully
            // built or not built.
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt((categories), i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            AuthProvider item = new AuthProvider(jsonObjectAt);
            add(item);
        }
    }
}
