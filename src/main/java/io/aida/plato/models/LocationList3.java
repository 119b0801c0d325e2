/*
 * A list of Beacon objects parsed one per element from a JSON array. The Object-typed contains,
 * indexOf, lastIndexOf and remove accept only a Beacon; anything else gives false or -1 at once. A
 * Beacon goes through a typed method to the inherited ArrayList search, which compares with
 * equals.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList3 extends ArrayList<Beacon> {

    public LocationList3(JSONArray locations) {
        super();
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        for (int length = locations.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(locations, i);
            // A null from getJsonObjectAt aborts construction with a NullPointerException instead
            // of skipping the element.
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            this.add(new Beacon(jsonObjectAt));
        }
    }

    public boolean containsLocation(Beacon location) {
        return super.contains(location);
    }

    public int indexOfLocation(Beacon location) {
        return super.indexOf(location);
    }

    public int lastIndexOfLocation(Beacon location) {
        return super.lastIndexOf(location);
    }

    public final boolean contains(final Object o) {
        return o instanceof Beacon && this.containsLocation((Beacon)o);
    }

    public boolean removeLocation(Beacon location) {
        return super.remove(location);
    }

    public final int indexOf(final Object o) {
        if (o instanceof Beacon) {
            return this.indexOfLocation((Beacon)o);
        }
        return -1;
    }

    public final int lastIndexOf(final Object o) {
        if (o instanceof Beacon) {
            return this.lastIndexOfLocation((Beacon)o);
        }
        return -1;
    }

    /**
     * Only remove(Object) is narrowed; removing by index still works as in ArrayList.
     */
    public final boolean remove(final Object o) {
        return o instanceof Beacon && this.removeLocation((Beacon)o);
    }

    public final int size() {
        return this.count();
    }

    /**
     * Calls super.size() directly, because calling size() here would loop forever, since size()
     * delegates to this method.
     */
    public int count() {
        return super.size();
    }
}
