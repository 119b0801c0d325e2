/*
 * Wraps a message event JSON object, passing its text to the superclass and reading its "time" and
 * "message" keys through the JSON helper.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class MessageEvent extends JsonModel {

    public MessageEvent(JSONObject json) {
        super(json.toString());
        JsonHelper.INSTANCE.getEpochDate(json, "time");
        JsonHelper.INSTANCE.getString2(json, "message");
    }
}
