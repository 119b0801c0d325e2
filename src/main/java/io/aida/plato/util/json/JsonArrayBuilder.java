package io.aida.plato.util.json;

import m.x.d.Intrinsics;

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
        Intrinsics.b((Object)obj, "obj");
        this.array.put((Object)obj);
        return this;
    }

    public final JsonArrayBuilder addString(String obj) {
        Intrinsics.b((Object)obj, "obj");
        this.array.put((Object)obj);
        return this;
    }
}
