/*
 * A list of AccessCode objects parsed one per element from a JSON array. The Object-typed
 * contains, indexOf, lastIndexOf and remove accept only an AccessCode. They return false or -1 for
 * any other object, including null, before the inherited ArrayList search runs.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SiteList extends ArrayList<AccessCode> {

    public SiteList(JSONArray locations) {
        super();
        Intrinsics.checkParameterIsNotNull(locations, "locations");
        for (int length = locations.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(locations, i);
            // A null element object stops construction with a NullPointerException rather than
            // skipping it.
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            this.add(new AccessCode(jsonObjectAt));
        }
    }

    public boolean containsSite(AccessCode accessCode) {
        return super.contains(accessCode);
    }

    /**
     * Uses super.size(), since size() routes to this method and calling it here would recurse
     * forever.
     */
    public int count() {
        return super.size();
    }

    public int indexOfSite(AccessCode accessCode) {
        return super.indexOf(accessCode);
    }

    public int lastIndexOfSite(AccessCode accessCode) {
        return super.lastIndexOf(accessCode);
    }

    public final boolean contains(final Object o) {
        return o instanceof AccessCode && this.containsSite((AccessCode)o);
    }

    public boolean removeSite(AccessCode accessCode) {
        return super.remove(accessCode);
    }

    /**
     * Because the type check comes first, indexOf(null) returns -1 even if a null element was
     * added through the inherited add.
     */
    public final int indexOf(final Object o) {
        if (o instanceof AccessCode) {
            return this.indexOfSite((AccessCode)o);
        }
        return -1;
    }

    public final int lastIndexOf(final Object o) {
        if (o instanceof AccessCode) {
            return this.lastIndexOfSite((AccessCode)o);
        }
        return -1;
    }

    public final boolean remove(final Object o) {
        return o instanceof AccessCode && this.removeSite((AccessCode)o);
    }

    public final int size() {
        return this.count();
    }
}
