// Stands in for com.hosopy:actioncable-client-java's Channel (not served by the registry): a channel name plus
// parameters, sent as the subscription's JSON identifier.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Channel {
    private final JsonObject params = new JsonObject();

    public Channel(String channel) {
        params.addProperty("channel", channel);
    }

    public void addParam(String key, String value) {
        params.addProperty(key, value);
    }

    public void addParam(String key, Number value) {
        params.addProperty(key, value);
    }

    public void addParam(String key, Boolean value) {
        params.addProperty(key, value);
    }

    public void addParam(String key, JsonElement value) {
        params.add(key, value);
    }

    public String toIdentifier() {
        return params.toString();
    }
}
