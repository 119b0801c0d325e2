/*
 * Builds DependentField items from a JSON array in order. Any element that is not an object throws
 * NullPointerException and stops the whole build.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MenuItemList extends ArrayList<DependentField> {

    public MenuItemList(JSONArray arr) {
        super();

        for (int i = 0, length = arr.length(); i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(arr, i);
            if (json == null) {
                throw new NullPointerException();
            }
            DependentField item = new DependentField(json);
            add(item);
        }
    }
}
