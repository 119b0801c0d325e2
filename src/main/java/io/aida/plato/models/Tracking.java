/*
 * Represents one tracking event as JSON holding an event, user, feature and item ids, and a
 * timestamp. Companion.create assembles that JSON from its arguments and the current clock, then
 * passes it to the constructor, which reads it back. Only item_id is kept in a field and exposed
 * through getItemId.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Tracking extends FlaggedItem {

    public static final Companion Companion = new Companion(null);

    /**
     * Static shortcut to Companion.create for callers that do not go through the Companion
     * instance.
     */
    public static Tracking create(String eventType, String userId, String featureId, String itemId) {
        return Companion.create(eventType, userId, featureId, itemId);
    }
    private final String itemId;

    public Tracking(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");

        Intrinsics.checkExpressionValueIsNotNull(json.toString(), "json.toString()");

        JsonHelper.INSTANCE.getString(json, "event");
        JsonHelper.INSTANCE.getString(json, "user_id");
        JsonHelper.INSTANCE.getString(json, "feature_id");

        // item_id is required: a missing value throws NullPointerException, which is why create
        // rejects a null itemId up front.
        String inflatedId = JsonHelper.INSTANCE.getString(json, "item_id");
        if (inflatedId == null) throw new NullPointerException();
        itemId = inflatedId;

        JsonHelper.INSTANCE.getDoubleOrNull(json, "timestamp");
    }

    @Override
    public String getItemId() {
        return this.itemId;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Tracking create(String eventType, String userId, String featureId, String itemId) {
            // Only eventType and itemId are checked for null; userId and featureId are passed to
            // the builder as given.
            Intrinsics.checkParameterIsNotNull(eventType, "event");
            Intrinsics.checkParameterIsNotNull(itemId, "itemId");
            JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
            jsonObjectBuilder.putString("event", eventType);
            jsonObjectBuilder.putString("user_id", userId);
            jsonObjectBuilder.putString("item_id", itemId);
            jsonObjectBuilder.putString("feature_id", featureId);

            // whole seconds since the epoch
            double timeSecs = (double) (new Date().getTime() / 1000);
            jsonObjectBuilder.putDouble("timestamp", timeSecs);

            JSONObject json = jsonObjectBuilder.getJson();
            return new Tracking(json);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
