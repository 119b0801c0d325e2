/*
 * Wraps a named group of locations read from JSON: an id, a name and the group's locations array
 * turned into a LocationList4.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class LocationGroup extends JsonModel {

    public LocationGroup(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        // Unlike the fields in AdditionalField, id and name are stored without a null check, so
        // the getters return whatever getString2 yielded.
        this.id = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        this.name = JsonHelper.INSTANCE.getString2(jsonObject, "name");
        this.locations = new LocationList4(JsonHelper.INSTANCE.getJsonArray(jsonObject, "locations"));
    }

    private final LocationList4 locations;
    private final String name;
    private final String id;

    public final String getId() {
        return this.id;
    }

    public final LocationList4 getLocations() {
        return this.locations;
    }

    public final String getName() {
        return this.name;
    }
}
