/*
 * Fluent wrapper that appends JSONObjects and strings to one JSONArray; each add returns the
 * builder for chaining.
 */
package io.aida.plato.util.json;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonArrayBuilder {
    private final JSONArray array = new JSONArray();

    public JsonArrayBuilder() {
    }

    public final JSONArray getArray() {
        return this.array;
    }

    public final JsonArrayBuilder addObject(JSONObject obj) {
        // A null argument throws before anything is added, so null never enters the array.
        Intrinsics.checkParameterIsNotNull((Object)obj, "obj");
        this.array.put((Object)obj);
        return this;
    }

    public final JsonArrayBuilder addString(String obj) {
        Intrinsics.checkParameterIsNotNull((Object)obj, "obj");
        this.array.put((Object)obj);
        return this;
    }

    /**
     * Returns the live array, not a copy, so later adds still change it.
     */
    public final JSONArray build() {
        return getArray();
    }
}
