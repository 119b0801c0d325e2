/*
 * Reads a vote record from JSON. It keeps the ids and, through FlaggedItem's setters, a local
 * database id and a flag taken from the dirty field.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The user's upvote of an item (a post or a question): {user_id, item_id}
public final class Upvote extends FlaggedItem {
    private final String userId;
    private final String itemId;

    public Upvote(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.userId = JsonHelper.INSTANCE.getString(json, "user_id");
        // item_id is required. If it is null, throwNpe throws a NullPointerException and no Upvote
        // is built.
        String itemId = JsonHelper.INSTANCE.getString(json, "item_id");
        if (itemId == null) {
            Intrinsics.throwNpe();
        }
        this.itemId = itemId;
        // A missing database_id becomes -1.
        this.setLocalId(JsonHelper.INSTANCE.optLong(json, "database_id", -1L));
        // Only the value 1 sets the flag, and a missing dirty field defaults to 1. So {dirty:0}
        // gives false, while no field at all gives true.
        this.setFlagged(JsonHelper.INSTANCE.optInt(json, "dirty", 1) == 1);
    }

    public final String getUserId() {
        return userId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }
}
