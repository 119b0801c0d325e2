/*
 * Builds an ArrayList of Category objects, one for each JSON object in an array, in array order.
 * The compat overrides accept any Object but pass only Category arguments on to the ArrayList
 * lookups. Any other argument gives false or -1 without a comparison.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class AppConfigList extends ArrayList<Category> {

    //region: Constructor

    public AppConfigList() {
    }

    public AppConfigList(@NotNull JSONArray categories) {
        int length = categories.length();

        for (int i = 0; i < length; i++) {
            // If getJsonObjectAt returns null for an element, construction stops with a
            // NullPointerException, so one bad element rejects the whole array.
            JSONObject categoryJson = JsonHelper.INSTANCE.getJsonObjectAt(categories, i);
            if (categoryJson == null) {
                throw new NullPointerException();
            } else {
                add(new Category(categoryJson));
            }
        }
    }

    //endregion

    //region: API

    public int count() {
        // Calls super.size directly. size calls count, so if count called size instead, the two
        // would recurse forever.
        return super.size();
    }

    public boolean containsConfig(Category s) {
        return super.contains(s);
    }

    public int indexOfConfig(Category s) {
        return super.indexOf(s);
    }

    public int lastIndexOfConfig(Category s) {
        return super.lastIndexOf(s);
    }

    public boolean removeConfig(Category s) {
        return super.remove(s);
    }

    //endregion

    //region: Compat methods

    @Override
    public final boolean contains(Object o) {
        if (o instanceof Category) {
            return containsConfig((Category) o);
        } else {
            return false;
        }
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof Category) {
            return indexOfConfig((Category) o);
        } else {
            return -1;
        }
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof Category) {
            return lastIndexOfConfig((Category) o);
        } else {
            return -1;
        }
    }

    @Override
    public final boolean remove(Object o) {
        if (o instanceof Category) {
            return removeConfig((Category) o);
        } else {
            return false;
        }
    }

    @Override
    public final int size() {
        return count();
    }

    //endregion

    //region: Accessors

    public final Category getSingleConfig() {
        // Returns the only element when there is exactly one, and null for an empty list or for a
        // list of two or more.
        return size() == 1 ? get(0) : null;
    }

    //endregion
}
