/*
 * Parses the routes array into a RouteList and exposes that list, whether it is empty, and lookup
 * of a route by id, which RouteList.findRoute answers.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class RouteSet extends JsonModel {
    @NotNull private final RouteList routes;
    
    public RouteSet(@NotNull final JSONObject json) {
        super(json.toString());
        RouteList routes = new RouteList(JsonHelper.INSTANCE.getJsonArray(json, "routes"));
        this.routes = routes;
    }
    
    @Nullable
    public final LocationGroup findRoute(@NotNull final String routeId) {
        return this.routes.findRoute(routeId);
    }
    
    @NotNull
    public final RouteList getRoutes() {
        return this.routes;
    }
    
    /**
     * True once the parsed list holds at least one route; an empty routes array gives false.
     */
    public final boolean hasRoutes() {
        return this.routes.size() > 0;
    }
}
