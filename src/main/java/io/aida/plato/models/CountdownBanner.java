/*
 * Parses a countdown banner from JSON: a background image URL, a target date and a text colour for
 * the countdown. The raw JSON text goes to the superclass, and the three values become final
 * fields.
 */
package io.aida.plato.models;

import java.util.Date;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class CountdownBanner extends JsonModel {

    private final String backgroundUrl;
    private final Date countdown;
    private final String countdownColor;

    public CountdownBanner(JSONObject jsonObject) {
        super(jsonObject.toString());
        // Missing URL and colour keys fall back to empty strings rather than null, so callers can
        // use them without null checks.
        backgroundUrl = JsonHelper.INSTANCE.optString(jsonObject, "background_url", "");
        // If "countdown" is absent, the banner counts toward the moment it was constructed.
        countdown = (JsonHelper.INSTANCE.optDate(jsonObject, "countdown", new Date()));
        countdownColor = JsonHelper.INSTANCE.optString(jsonObject, "countdown_color", "");
    }

    public final String getCountdownColor() {
        return countdownColor;
    }
    public final String getBackgroundUrl() {
        return backgroundUrl;
    }
    public final Date getCountdown() {
        return countdown;
    }
}
