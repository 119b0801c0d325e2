/*
 * Holds a venue's contact details, coordinates, cover, info tabs and an optional countdown, all
 * read from one JSON object in the constructor. The getters return these values unchanged.
 * getHasCountdown reports whether the JSON had a "countdown" string.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class Venue extends JsonModel {

    public final String getWebsite() {
        return this.website;
    }

    public final TabList getInfoTabs() {
        return this.infoTabs;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final Double getLng() {
        return this.lng;
    }

    public final Double getLat() {
        return this.lat;
    }

    public final String getEmail() {
        return this.email;
    }

    public final Cover2 getCover() {
        return this.cover;
    }

    private final String phone;
    private final String email;
    private final String website;
    private final TabList infoTabs;
    /**
     * Boxed Doubles, so a missing "lat" or "lng" stays null instead of becoming 0.0.
     */
    private final Double lat;
    private final Double lng;
    private final Cover2 cover;
    private final Date countdown;
    private final String countdownColor;

    /**
     * True only when "countdown" was present as a string in the JSON.
     */
    public final boolean getHasCountdown() {
        return this.countdown != null;
    }

    public final Date getCountdown() {
        return this.countdown;
    }

    public final String getCountdownColor() {
        return this.countdownColor;
    }

    public Venue(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.phone = JsonHelper.INSTANCE.getString2(jsonObject, "phone");
        this.email = JsonHelper.INSTANCE.getString2(jsonObject, "email");
        this.website = JsonHelper.INSTANCE.getString2(jsonObject, "website");
        JsonHelper.INSTANCE.getString2(jsonObject, "identity");
        // The info tabs are built with the fixed label "info" passed alongside the array.
        this.infoTabs = new TabList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "info_tabs"), "info");
        this.lat = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lat");
        this.lng = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lng");
        this.cover = new Cover2(JsonHelper.INSTANCE.getJsonArray(jsonObject, "cover"));
        // A countdown is parsed only when "countdown" reads as a string. In that case optDate is
        // given the current time as its default, otherwise the field stays null.
        this.countdown = JsonHelper.INSTANCE.getString2(jsonObject, "countdown") != null
                ? JsonHelper.INSTANCE.optDate(jsonObject, "countdown", new Date()) : null;
        // Defaults to the empty string when the key is absent.
        this.countdownColor = JsonHelper.INSTANCE.optString(jsonObject, "countdown_color", "");
    }
}
