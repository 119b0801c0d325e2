/*
 * Holds a rating and feedback text for an event; the event id is also the item id used by
 * FlaggedItem.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class Feedback extends FlaggedItem {
    private final String eventId;
    private final String feedback;
    private final String rating;

    public final String getFeedback() {
        return feedback;
    }

    public final String getRating() {
        return rating;
    }

    @Override
    public String getItemId() {
        return eventId;
    }

    public Feedback(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String jsonObject2 = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull((jsonObject2), "jsonObject.toString()");
        // The rating is kept as a string and defaults to "0"; the feedback text can stay null.
        rating = JsonHelper.INSTANCE.optString((jsonObject), "rating", "0");
        feedback = JsonHelper.INSTANCE.getString2(jsonObject, "feedback");
        String string = JsonHelper.INSTANCE.getString2(jsonObject, "event_id");
        // A missing "event_id" throws a NullPointerException, because getItemId needs it.
        if (string == null) {
            Intrinsics.throwNpe();
        }
        eventId = string;
    }
}
