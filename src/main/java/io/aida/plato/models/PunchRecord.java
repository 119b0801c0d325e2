/*
 * Parses a punch record from JSON: a required item id, an optional route id, and optional punch-in
 * and punch-out times. The "location" and "route_locations" arrays become two lists of models. The
 * constructor fills both lists once. The getters return those same mutable lists, so additions
 * made by callers appear in later toLocationsJson and toRouteLocationsJson output. Those two
 * methods turn each model's string form back into a JSONObject and collect the results in a
 * JsonArrayBuilder.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PunchRecord extends FlaggedItem {
    public final String getRouteId() {
        return this.routeId;
    }

    @NotNull
    private final List<LocationEvent> locations;
    @NotNull
    private final List<Location2> routeLocations;
    @Nullable
    private final String routeId;
    @Nullable
    private final String punchInTime;
    @Nullable
    private final String punchOutTime;

    /**
     * Returns the internal ArrayList itself. Callers that change it change this record.
     */
    @NotNull
    public final List<LocationEvent> getLocations() {
        return this.locations;
    }

    @NotNull
    public final JsonArrayBuilder toLocationsJson() {
        // Each element is cast to JsonModel, and its toString text must parse as a JSON object.
        JsonArrayBuilder jsonArray = new JsonArrayBuilder();
        Iterator<LocationEvent> iterator = this.locations.iterator();
        while (iterator.hasNext()) {
            LocationEvent location = iterator.next();

            try {
                jsonArray.addObject(new JSONObject(((JsonModel)location).toString()));
            } catch (JSONException e) {
                // A parse failure is rethrown unchecked, so a single bad element aborts the whole
                // array instead of being skipped.
                throw new RuntimeException(e);
            }
        }
        return jsonArray;
    }

    @Nullable
    public final String getPunchInTime() {
        return this.punchInTime;
    }

    @Nullable
    public final String getPunchOutTime() {
        return this.punchOutTime;
    }

    @NotNull
    public final List<Location2> getRouteLocations() {
        return this.routeLocations;
    }

    @NotNull
    public final JsonArrayBuilder toRouteLocationsJson() {
        JsonArrayBuilder jsonArray = new JsonArrayBuilder();
        Iterator<Location2> iterator = this.routeLocations.iterator();
        while (iterator.hasNext()) {
            Location2 location = iterator.next();
            try {
                // The same text round-trip and failure rule as toLocationsJson applies.
                jsonArray.addObject(new JSONObject(((JsonModel)location).toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return jsonArray;
    }

    @NotNull
    private final String itemId;

    @NotNull
    @Override
    public String getItemId() {
        return this.itemId;
    }

    public PunchRecord(@NotNull JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkExpressionValueIsNotNull(json.toString(), "json.toString()");
        String itemId = JsonHelper.INSTANCE.getString2(json, "item_id");

        // Without "item_id" the constructor throws a NullPointerException before any list is
        // created.
        if (itemId == null) {
            Intrinsics.throwNpe();
        }
        this.itemId = itemId;
        this.routeId = JsonHelper.INSTANCE.getString2(json, "route_id");
        // Both arrays are fetched before the loops below read their lengths.
        JSONArray locationsArray = JsonHelper.INSTANCE.getJsonArray(json, "location");
        JSONArray routeLocationsArray = JsonHelper.INSTANCE.getJsonArray(json, "route_locations");

        // Both times stay as raw strings, and either may be null.
        this.punchInTime = JsonHelper.INSTANCE.getString2(json,"punch_in_time");
        this.punchOutTime = JsonHelper.INSTANCE.getString2(json,"punch_out_time");
        this.locations = new ArrayList<>();
        int index = 0;

        // Locations keep array order. A non-object slot throws a NullPointerException.
        for(int length = locationsArray.length(); index < length; ++index) {
            List<LocationEvent> locations = this.locations;
            JsonHelper jsonHelper = JsonHelper.INSTANCE;
            JSONObject object = jsonHelper.getJsonObjectAt(locationsArray, index);
            if (object == null) {
                Intrinsics.throwNpe();
            }

            locations.add(new LocationEvent(object));
        }

        this.routeLocations = new ArrayList<>();
        int routeIndex = 0;

        // Route locations are parsed the same way as locations, after the locations list is
        // complete.
        for(int routeLength = routeLocationsArray.length(); routeIndex < routeLength; ++routeIndex) {
            List<Location2> routeLocations = this.routeLocations;
            JsonHelper jsonHelper = JsonHelper.INSTANCE;
            JSONObject object = jsonHelper.getJsonObjectAt(routeLocationsArray, routeIndex);
            if (object == null) {
                Intrinsics.throwNpe();
            }

            routeLocations.add(new Location2(object));
        }

    }
}
