/*
 * Represents a flagged item, identified by item_id, that carries a list of MessageEvent entries
 * parsed from the data array. toJson turns that list back into a JSON array by re-parsing each
 * event's string form.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class DataItem extends FlaggedItem {
    @NotNull private final List<MessageEvent> data;
    
    /**
     * Each element's toString() must be JSON object text. A JSONException is wrapped in a
     * RuntimeException, so callers see no checked exception.
     */
    @NotNull
    public final JsonArrayBuilder toJson() {
        JsonArrayBuilder builder = new JsonArrayBuilder();
        
        for (MessageEvent element : this.data) {
            JsonModel model = element;

            try {
                builder.addObject(new JSONObject(model.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return builder;
    }
    
    @NotNull private final String itemId;
    
    @Override
    @NotNull
    public String getItemId() {
        return this.itemId;
    }
    
    public DataItem(@NotNull final JSONObject json) {
        super(json.toString());
        String value = JsonHelper.INSTANCE.getString(json, "item_id");

        // item_id is required: when getString yields null, the constructor throws a
        // NullPointerException.
        if (value == null) {
            Intrinsics.throwNpe();
        }

        this.itemId = value;
        JSONArray arr = JsonHelper.INSTANCE.getJsonArray(json, "data");
        this.data = new ArrayList<>();
        int i = 0;

        for(int length = arr.length(); i < length; ++i) {
            List<MessageEvent> data = this.data;
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(arr, i);

            // Every entry in data must be a JSON object, and a null result stops construction with
            // a NullPointerException. Entries are added in array order.
            if (object == null) {
                Intrinsics.throwNpe();
            }

            data.add(new MessageEvent(object));
        }

    }
}
