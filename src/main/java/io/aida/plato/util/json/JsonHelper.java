package io.aida.plato.util.json;

import io.aida.plato.util.DateUtil;
import io.aida.plato.util.StringUtils;

import java.util.Date;

import m.x.d.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonHelper {

    private JsonHelper() {
    }

    public static final JsonHelper INSTANCE = new JsonHelper();


    private final Long getLongOrNull(JSONObject obj, String field) {
        Long result;

        try {
            result = obj.isNull(field) ? null : obj.getLong(field);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    public final String optString(JSONObject obj, String key, String def) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        Intrinsics.b(def, "def");
        try {
            String result = obj.isNull(key) ? def : obj.getString(key);
            Intrinsics.a((Object)result, "obj.getString(key)");
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final String getStringAt(JSONArray obj, int index) {
        Intrinsics.b(obj, "obj");
        try {
            String result = obj.isNull(index) ? (String)null : obj.getString(index);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Double getDoubleOrNull(JSONObject obj, String key) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            Double result = obj.isNull(key) ? (Double)null : Double.valueOf(obj.getDouble(key));
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public final Integer getIntOrNull(JSONObject obj, String key) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            Integer result = obj.isNull(key) ? (Integer)null : Integer.valueOf(obj.getInt(key));
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final JSONArray getJsonArray(JSONObject obj, String key) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            JSONArray result = obj.isNull(key) ? new JSONArray() : obj.getJSONArray(key);
            Intrinsics.a(result, "obj.getJSONArray(key)");
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final JSONObject getJsonObject(JSONObject obj, String key) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            JSONObject result = obj.isNull(key) ? (JSONObject)null : obj.getJSONObject(key);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final String getStringOrNull(JSONObject obj, String key) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            String result = obj.isNull(key) ? (String)null : obj.getString(key);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Double optDouble(JSONObject obj, String key, Double def) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            Double result = !obj.isNull(key) ? Double.valueOf(obj.getDouble(key)) : def;
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Date getDate(JSONObject obj, String key) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            String dateString = INSTANCE.optString(obj, key, "");
            Date result = StringUtils.isBlank(dateString) ? (Date)null : DateUtil.parseDate(dateString);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final JSONObject getJsonObjectAt(JSONArray obj, int index) {
        Intrinsics.b(obj, "obj");
        try {
            JSONObject result = obj.isNull(index) ? (JSONObject)null : obj.getJSONObject(index);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public final JSONObject optJsonObject(JSONObject obj, String key, JSONObject defValue) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        Intrinsics.b(defValue, "defValue");
        try {
            JSONObject result = !obj.isNull(key) ? obj.getJSONObject(key) : defValue;
            Intrinsics.a((Object)result, "obj.getJSONObject(key)");
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final JSONObject parseJsonObject(String string) {
        Intrinsics.b(string, "string");
        try {
            JSONObject result = new JSONObject(string);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final int optInt(JSONObject obj, String key, int def) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            int result = !obj.isNull(key) ? obj.getInt(key) : def;

            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void putJsonObject(JSONObject obj, String key, JSONObject value) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        Intrinsics.b(value, "value");
        try {
            obj.put(key, (Object)value);
        }
        catch (Exception e) {
            throw new RuntimeException((Throwable)e);
        }
    }


    public final boolean optBoolean(JSONObject obj, String key, boolean def) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            boolean result = !obj.isNull(key) ? obj.getBoolean(key) : def;
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final Date getEpochDate(JSONObject obj, String key) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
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


    public final Date optDate(JSONObject obj, String key, Date def) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        Intrinsics.b(def, "def");
        try {
            String string = INSTANCE.optString(obj, key, "");

            Date result;

            if(StringUtils.isBlank(string)) {
                result = def;
            } else {
                result = DateUtil.parseDateTime(string);
                Intrinsics.a(result, "DateUtil.parseDateTime(string)");
            }

            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    public final long optLong(JSONObject obj, String key, long def) {
        Intrinsics.b(obj, "obj");
        Intrinsics.b(key, "key");
        try {
            long result = !obj.isNull(key) ? obj.getLong(key) : def;
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    public final JSONArray parseJsonArray(String string) {
        Intrinsics.b(string, "string");
        try {
            JSONArray result = new JSONArray(string);
            return result;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public final JSONObject merge(JSONObject source, JSONObject target) {
        Intrinsics.b(source, "source");
        Intrinsics.b(target, "target");
        try {
            JSONObject result = target;

            int index = 0;

            for(int max = source.names().length(); index < max; ++index) {
                String key = source.names().getString(index);
                Object value = source.get(key);
                if (!target.has(key)) {
                    target.put(key, value);
                } else if (value instanceof JSONObject) {
                    JSONObject valueJson = (JSONObject)value;
                    JSONObject targetValue = target.getJSONObject(key);
                    Intrinsics.a((Object)targetValue, "target.getJSONObject(key)");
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
}
