/*
 * Builds a note from JSON: text, photo and audio values plus the item_id of the item it belongs
 * to. The raw JSON is kept in the JsonModel base.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

// An item attached to another item through its item id
public final class Note extends FlaggedItem {
    private final String text;
    private final String photo;
    private final String audio;
    private final String itemId;

    public final String getAudio() {
        return this.audio;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public String getItemId() {
        return this.itemId;
    }

    public Note(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        Intrinsics.checkExpressionValueIsNotNull(jsonObject.toString(), "jsonObject.toString()");
        // text, photo and audio get no null check, so a note may lack any of them and their
        // getters can return null.
        this.text = JsonHelper.INSTANCE.getString2(jsonObject, "text");
        JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");
        this.photo = JsonHelper.INSTANCE.getString2(jsonObject, "photo");
        this.audio = JsonHelper.INSTANCE.getString2(jsonObject, "audio");
        String id = JsonHelper.INSTANCE.getString2(jsonObject, "item_id");
        // item_id is the required key: if it is null, construction stops with a
        // NullPointerException, so getItemId() is never null.
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.itemId = id;
    }
}
