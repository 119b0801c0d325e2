/*
 * Wraps a JSON object as a FlaggedItem whose item id comes from the item_id key.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ItemReference extends FlaggedItem {
    
    @NotNull private final String itemId;
    
    @Override
    @NotNull
    public String getItemId() {
        return this.itemId;
    }
    
    public ItemReference(@NotNull final JSONObject jsonObject ) {
        super(jsonObject.toString());
        JsonHelper.INSTANCE.getString(jsonObject, "user_id");
        String value = JsonHelper.INSTANCE.getString(jsonObject, "item_id");

        // item_id is required: when getString yields null, the constructor throws a
        // NullPointerException rather than store null.
        if (value == null) {
            Intrinsics.throwNpe();
        }

        this.itemId = value;
    }

}
