/*
 * Fluent wrapper that writes keys into one JSONObject, either a new one or one passed in, which is
 * then changed in place. Each put returns the builder for chaining and turns a JSONException into
 * a RuntimeException. build, getJson and getObject all return that same object.
 */
package io.aida.plato.util.json;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectBuilder {
    private final JSONObject json;

    public final JSONObject getJson() {
        return this.json;
    }

    public JsonObjectBuilder() {
        this.json = new JSONObject();
    }

    /**
     * The given object is kept, not copied, so the caller sees every later put.
     */
    public JsonObjectBuilder(JSONObject jsonObject) {
        Intrinsics.checkParameterIsNotNull((Object)jsonObject, "jsonObject");
        this.json = jsonObject;
    }

    public final JsonObjectBuilder putArray(String key, JSONArray value) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");
        Intrinsics.checkParameterIsNotNull((Object)value, "value");

        try {
            this.json.put(key, (Object)value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public final JsonObjectBuilder putObject(String key, JSONObject object) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");
        Intrinsics.checkParameterIsNotNull((Object)object, "object");

        try {
            this.json.put(key, (Object)object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * A null value removes key from the object, as org.json's put does for null; the same holds
     * for putDouble, putString and put.
     */
    public final JsonObjectBuilder putBoolean(String key, Boolean value) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");

        try {
            this.json.put(key, (Object)value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * NaN or an infinite value is rejected by org.json and ends as a RuntimeException.
     */
    public final JsonObjectBuilder putDouble(String key, Double value) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");

        try {
            this.json.put(key, (Object)value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public final JsonObjectBuilder putInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");

        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public final JsonObjectBuilder putString(String key, String value) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");

        try {
            this.json.put(key, (Object)value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public final JsonObjectBuilder putLong(String key, long value) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");

        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * Accepts any value org.json can hold; a value it rejects, such as a non-finite number, throws
     * a RuntimeException.
     */
    public final JsonObjectBuilder put(String key, Object value) {
        Intrinsics.checkParameterIsNotNull((Object)key, "key");

        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public final JsonObjectBuilder add(String key, Object value) {
        return put(key, value);
    }

    /**
     * Returns the live object, not a snapshot, so later puts still change it.
     */
    public final JSONObject build() {
        return getJson();
    }

    public final JSONObject getObject() {
        return getJson();
    }
}
