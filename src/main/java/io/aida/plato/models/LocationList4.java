/*
 * A list of LocationItem parsed from a JSON array, with lookups by id, a check-in filter and
 * copying. The Object-typed contains, indexOf, lastIndexOf and remove first check the argument
 * type, returning false or -1 for anything that is not a LocationItem, null included, and
 * otherwise defer to ArrayList through the typed helpers.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList4 extends ArrayList<LocationItem> {
    public LocationList4() {
    }

    public boolean containsLocation(LocationItem element) {
        return super.contains(element);
    }

    public int indexOfLocation(LocationItem element) {
        return super.indexOf(element);
    }

    public int lastIndexOfLocation(LocationItem element) {
        return super.lastIndexOf(element);
    }

    public final boolean contains(final Object element) {
        if (!(element instanceof LocationItem)) {
            return false;
        }
        return containsLocation((LocationItem) element);
    }

    public int count() {
        return super.size();
    }

    public final int indexOf(final Object element) {
        if (!(element instanceof LocationItem)) {
            return -1;
        }
        return indexOfLocation((LocationItem) element);
    }

    public final int lastIndexOf(final Object element) {
        if (!(element instanceof LocationItem)) {
            return -1;
        }
        return lastIndexOfLocation((LocationItem) element);
    }

    public boolean removeLocation(LocationItem element) {
        return super.remove(element);
    }

    public final boolean remove(final Object element) {
        if (!(element instanceof LocationItem)) {
            return false;
        }
        return removeLocation((LocationItem) element);
    }

    @Override
    public final int size() {
        // count reads ArrayList's own size, so routing size through it does not make the override
        // call itself.
        return count();
    }

    public LocationList4(@NotNull JSONArray locations) {
        super();
        int size = locations.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = JsonHelper.INSTANCE.getJsonObjectAt(locations, i);
            // A null or non-object element aborts the parse with an exception instead of being
            // skipped.
            if (jsonObject == null) {
                Intrinsics.throwNpe();
            }
            add(new LocationItem(jsonObject));
        }
    }

    @NotNull
    public final LocationList4 getCheckinLocations() {
        // Returns a new list of the locations whose canCheckin is true, in their current order; it
        // is empty when none qualify.
        LocationList4 result = new LocationList4();
        for (LocationItem location : this) {
            if (location.canCheckin()) {
                result.add(location);
            }
        }
        return result;
    }

    @Nullable
    public final LocationList4 copy() {
        // The copy is a separate list holding the same LocationItem objects, so adding to or
        // removing from it leaves this list alone.
        LocationList4 copy = new LocationList4();
        copy.addAll(this);
        return copy;
    }

    public final LocationItem getLocation(String id) {
        return findById(id);
    }

    public final LocationItem findById(@NotNull String id) {
        // Linear scan that returns the first location with an equal id, or null when none matches.
        for (LocationItem location : this) {
            if (Intrinsics.areEqual  (location.getId(), id)) {
                return location;
            }
        }
        return null;
    }
}
