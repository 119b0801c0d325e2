/*
 * Reads a session rating and optional feedback text from JSON, identified by session id. The
 * rating is kept as text and parsed only when it is asked for.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class RatingFeedback extends FlaggedItem {

    //region: Member variables

    private final String feedback;
    private final String rating;
    private final String sessionId;

    //endregion

    //region: Constructor

    public RatingFeedback(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        // rating and session_id are required and throw a NullPointerException when missing, while
        // feedback may be null.
        String rating = JsonHelper.INSTANCE.getString2(jsonObject, "rating");
        if (rating == null) {
            throw new NullPointerException();
        } else {
            this.rating = rating;
            feedback = JsonHelper.INSTANCE.getString2(jsonObject, "feedback");
            String sessionId = JsonHelper.INSTANCE.getString2(jsonObject, "session_id");
            if (sessionId == null) {
                throw new NullPointerException();
            } else {
                this.sessionId = sessionId;
            }
        }
    }

    //endregion

    //region: Accessors

    public final String getFeedback() {
        return this.feedback;
    }

    public final double getRating() {
        // Parsed on every call. A value such as "4.5" gives 4.5, while text that is not a number
        // throws NumberFormatException here rather than in the constructor.
        return Double.parseDouble(this.rating);
    }

    @Override
    public String getItemId() {
        return this.sessionId;
    }

    //endregion
}
