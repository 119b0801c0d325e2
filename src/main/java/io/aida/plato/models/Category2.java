/*
 * Wraps a JSON object as a named category with an id, and passes the raw JSON text to JsonModel.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class Category2 extends JsonModel {
    private final String id;

    private final String name;

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public Category2(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Either lookup may return null, and neither field is checked, so both getters can return
        // null.
        String name = jsonHelper.getString2(jsonObject, "name");
        String id = jsonHelper.getString2(jsonObject, "id");
        this.name = name;
        this.id = id;
    }
}
