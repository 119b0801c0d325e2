/*
 * Wraps the "cover" array of a JSON object as a Cover2 image set, keeping the full JSON text in
 * the base model.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Cover extends JsonModel {

    private final Cover2 cover;

    public Cover(JSONObject jsonObject) {
        super(jsonObject.toString());
        JSONArray cover = JsonHelper.INSTANCE.getJsonArray(jsonObject, "cover");
        this.cover = new Cover2(cover);
    }

    public final Cover2 getImages() {
        return this.cover;
    }
}
