/*
 * Null-tolerant readers and writers for org.json objects, plus parsers and a recursive merge, all
 * as static methods. Each reader treats a missing key and a JSON null alike through isNull,
 * returning null or the caller's default. Any JSONException, such as one from a value of the wrong
 * type, is wrapped in an unchecked RuntimeException. The date readers fetch text through optString
 * and parse it with DateUtil, while getEpochDate reads whole seconds. Companion and several
 * aliases forward to the same code.
 */
package io.aida.plato.util.json;

import io.aida.plato.util.DateUtil;
import io.aida.plato.util.StringUtils;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Single shared instance; the methods are static, so calls made through INSTANCE reach the
     * same code.
     */
    public static final JsonHelper INSTANCE = new JsonHelper();


    /**
     * Source for getEpochDate: null for a missing or null field, otherwise the field's long value.
     */
    private static final Long getLongOrNull(JSONObject obj, String field) {
        Long result;

        try {
            result = obj.isNull(field) ? null : obj.getLong(field);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    public static final String optString(JSONObject obj, String key, String def) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(def, "def");
        try {
            // Only a missing or null field yields def, and def itself must not be null.
            String result = obj.isNull(key) ? def : obj.getString(key);
            Intrinsics.checkExpressionValueIsNotNull((Object)result, "obj.getString(key)");
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An index outside the array, or one holding JSON null, gives null instead of throwing.
     */
    public static final String getStringAt(JSONArray obj, int index) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        try {
            String result = obj.isNull(index) ? (String)null : obj.getString(index);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A present value that can't be read as a number throws instead of giving null.
     */
    public static final Double getDoubleOrNull(JSONObject obj, String key) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            Double result = obj.isNull(key) ? (Double)null : Double.valueOf(obj.getDouble(key));
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static final Integer getIntOrNull(JSONObject obj, String key) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            Integer result = obj.isNull(key) ? (Integer)null : Integer.valueOf(obj.getInt(key));
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final JSONArray getJsonArray(JSONObject obj, String key) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            // A missing or null array gives a fresh empty JSONArray that is not stored in obj, so
            // adding to it leaves obj unchanged.
            JSONArray result = obj.isNull(key) ? new JSONArray() : obj.getJSONArray(key);
            Intrinsics.checkExpressionValueIsNotNull(result, "obj.getJSONArray(key)");
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final JSONObject getJsonObject(JSONObject obj, String key) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            JSONObject result = obj.isNull(key) ? (JSONObject)null : obj.getJSONObject(key);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static final String getStringOrNull(JSONObject obj, String key) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            String result = obj.isNull(key) ? (String)null : obj.getString(key);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * def may be null here, so a missing key can still yield null.
     */
    public static final Double optDouble(JSONObject obj, String key, Double def) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            Double result = !obj.isNull(key) ? Double.valueOf(obj.getDouble(key)) : def;
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Blank or missing text gives null; other text goes to DateUtil.parseDate, and a parse failure
     * surfaces as a RuntimeException.
     */
    public static final Date getDate(JSONObject obj, String key) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            String dateString = INSTANCE.optString(obj, key, "");
            Date result = StringUtils.isBlank(dateString) ? (Date)null : DateUtil.parseDate(dateString);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An index past the end counts as null, because isNull is checked before getJSONObject.
     */
    public static final JSONObject getJsonObjectAt(JSONArray obj, int index) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        try {
            JSONObject result = obj.isNull(index) ? (JSONObject)null : obj.getJSONObject(index);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * defValue is required to be non-null, so the result is never null.
     */
    public static final JSONObject optJsonObject(JSONObject obj, String key, JSONObject defValue) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defValue, "defValue");
        try {
            JSONObject result = !obj.isNull(key) ? obj.getJSONObject(key) : defValue;
            Intrinsics.checkExpressionValueIsNotNull((Object)result, "obj.getJSONObject(key)");
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Malformed text throws a RuntimeException that wraps the JSONException, rather than returning
     * null.
     */
    public static final JSONObject parseJsonObject(String string) {
        Intrinsics.checkParameterIsNotNull(string, "string");
        try {
            JSONObject result = new JSONObject(string);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * def is returned only for a missing or null key; a present value that can't be read as an int
     * throws a RuntimeException.
     */
    public static final int optInt(JSONObject obj, String key, int def) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            int result = !obj.isNull(key) ? obj.getInt(key) : def;

            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Overwrites any existing value under key; value must not be null.
     */
    public static final void putJsonObject(JSONObject obj, String key, JSONObject value) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        try {
            obj.put(key, (Object)value);
        }
        catch (Exception e) {
            throw new RuntimeException((Throwable)e);
        }
    }


    public static final boolean optBoolean(JSONObject obj, String key, boolean def) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            boolean result = !obj.isNull(key) ? obj.getBoolean(key) : def;
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the field as whole seconds since the epoch, so 90 becomes new Date(90000). A missing
     * or null field gives the current time, not null.
     */
    public static final Date getEpochDate(JSONObject obj, String key) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            Long secondsSinceEpoch = getLongOrNull(obj, key);
            Date result;

            if(secondsSinceEpoch!= null) {
                long value = secondsSinceEpoch.longValue();
                result = new Date(value * 1000);
            } else {
                result = new Date();
            }

            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Unlike getDate, this parses with DateUtil.parseDateTime; blank or missing text returns def,
     * which must not be null.
     */
    public static final Date optDate(JSONObject obj, String key, Date def) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(def, "def");
        try {
            String string = INSTANCE.optString(obj, key, "");

            Date result;

            if(StringUtils.isBlank(string)) {
                result = def;
            } else {
                result = DateUtil.parseDateTime(string);
                Intrinsics.checkExpressionValueIsNotNull(result, "DateUtil.parseDateTime(string)");
            }

            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    public static final long optLong(JSONObject obj, String key, long def) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        Intrinsics.checkParameterIsNotNull(key, "key");
        try {
            long result = !obj.isNull(key) ? obj.getLong(key) : def;
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    public static final JSONArray parseJsonArray(String string) {
        Intrinsics.checkParameterIsNotNull(string, "string");
        try {
            JSONArray result = new JSONArray(string);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Deep-merges source into target in place and returns target itself. Keys absent from target
     * are copied; where both sides hold objects, they are merged recursively; every other value,
     * arrays included, overwrites the target's. Example: source {a:{x:1},b:2} merged into target
     * {a:{y:3},b:5,c:4} leaves target as {a:{y:3,x:1},b:2,c:4}. Copied values are the same objects
     * as in source, not copies.
     */
    public static final JSONObject merge(JSONObject source, JSONObject target) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        Intrinsics.checkParameterIsNotNull(target, "target");
        try {
            JSONObject result = target;

            int index = 0;

            // An empty source skips the loop, which matters because names() returns null for an
            // object with no keys.
            for(int max = source.length(); index < max; ++index) {
                String key = source.names().getString(index);
                Object value = source.get(key);
                if (!target.has(key)) {
                    target.put(key, value);
                } else if (value instanceof JSONObject) {
                    JSONObject valueJson = (JSONObject)value;
                    // If target holds a non-object where source holds an object, getJSONObject
                    // throws and the merge fails with a RuntimeException, leaving the keys already
                    // handled changed.
                    JSONObject targetValue = target.getJSONObject(key);
                    Intrinsics.checkExpressionValueIsNotNull((Object)targetValue, "target.getJSONObject(key)");
                    merge(valueJson, targetValue);
                } else {
                    target.put(key, value);
                }
            }

            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Alias of getStringOrNull, so a missing or null value gives null.
     */
    public static final String getString2(JSONObject obj, String key) {
        return getStringOrNull(obj, key);
    }

    public static final String getString(JSONObject obj, String key) {
        return getStringOrNull(obj, key);
    }

    public static final JSONObject parseObject(String string) {
        return parseJsonObject(string);
    }

    public static final JSONObject parse(String string) {
        return parseJsonObject(string);
    }

    public static final JSONArray parseArray(String string) {
        return parseJsonArray(string);
    }

    /**
     * Returns null when the text is blank or missing; otherwise the three-argument optDate parses
     * it, and its new Date() default is never used, because the text is not blank.
     */
    public static final Date optDate(JSONObject obj, String key) {
        return StringUtils.isBlank(optString(obj, key, "")) ? null : optDate(obj, key, new Date());
    }

    // Decodes JSON text: a JSON string literal gives its content, anything else is returned as it is.
    public static final String decode(String text) {
        // Example: the JSON text "\"hi\"" returns hi, while 42 or input that can't be tokenized
        // comes back as the same text.
        try {
            Object value = new org.json.JSONTokener(text).nextValue();
            return value instanceof String ? (String) value : text;
        }
        catch (Exception e) {
            return text;
        }
    }

    /**
     * Static forwarders that mirror a few JsonHelper methods under the Companion name; none adds
     * behaviour.
     */
    public static final class Companion {
        private Companion() {
        }

        public static final JSONObject parseJsonObject(String string) {
            return JsonHelper.parseJsonObject(string);
        }

        public static final JSONArray parseJsonArray(String string) {
            return JsonHelper.parseJsonArray(string);
        }

        public static final JSONArray getJsonArray(JSONObject obj, String key) {
            return JsonHelper.getJsonArray(obj, key);
        }

        public static final JSONObject parseObject(String string) {
            return JsonHelper.parseJsonObject(string);
        }

        public static final String decode(String text) {
            return JsonHelper.decode(text);
        }
    }
}
