/*
 * Reads an item from JSON and keeps only its "id" string, which can be null when the key is
 * absent.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class NamedItem extends JsonModel {
    private final String id;

    public final String getId() {
        return id;
    }

    public NamedItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        id = JsonHelper.INSTANCE.getString2((json), "id");
        String name = JsonHelper.INSTANCE.getString2((json), "name");
    }
}
