/*
 * Holds route groups, one LocationGroup per element of a JSON array in array order, and finds a
 * group by id. The typed contains, indexOf, lastIndexOf and remove overloads forward to ArrayList.
 * Their Object overrides answer false or -1 for arguments that are not LocationGroup. size() reads
 * ArrayList's size through getCount().
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class RouteList extends ArrayList<LocationGroup> {

    public boolean contains(LocationGroup routeGroup) {
        return super.contains(routeGroup);
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof LocationGroup ? contains((LocationGroup) obj) : false;
    }

    public int indexOf(LocationGroup routeGroup) {
        return super.indexOf(routeGroup);
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof LocationGroup ? indexOf((LocationGroup) obj) : -1;
    }

    public int lastIndexOf(LocationGroup routeGroup) {
        return super.lastIndexOf(routeGroup);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof LocationGroup ? lastIndexOf((LocationGroup) obj) : -1;
    }

    @Override
    public final int size() {
        return getCount();
    }

    public boolean remove(LocationGroup routeGroup) {
        return super.remove(routeGroup);
    }

    @Override
    public final boolean remove(Object obj) {
        return obj instanceof LocationGroup ? remove((LocationGroup) obj) : false;
    }

    public int getCount() {
        return super.size();
    }

    /**
     * Scans in order and returns the first group whose getId() equals routeId. The loop sets route
     * to null on reaching the end, so no match or an empty list gives null.
     */
    public final LocationGroup findRoute(String routeId) {
        LocationGroup route;
        Intrinsics.checkParameterIsNotNull(routeId, "routeId");
        Iterator<LocationGroup> it = this.iterator();
        while (true) {
            if (!it.hasNext()) {
                route = null;
                break;
            }
            route = it.next();
            if (Intrinsics.areEqual((Object) route.getId(), (Object) routeId)) {
                break;
            }
        }
        return route;
    }

    public RouteList(JSONArray routes) {
        Intrinsics.checkParameterIsNotNull(routes, "routes");
        int length = routes.length();
        for (int i = 0; i < length; i++) {
            // A non-object element fails construction with a NullPointerException, so no partial
            // list is returned.
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(routes, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            add(new LocationGroup(object));
        }
    }
}
