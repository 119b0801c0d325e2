/*
 * Holds Link objects built from a JSON array in order, throwing NullPointerException on any
 * element that is not an object.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LinkList extends ArrayList<Link> {

    public LinkList() {
    }

    public LinkList(JSONArray arr) {
        super();

        for (int i = 0, length = arr.length(); i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(arr, i);
            if (json == null) {
                throw new NullPointerException();
            }
            Link item = new Link(json);
            add(item);
        }

    }

    /**
     * Returns the lone link only when the list has exactly one entry; an empty list or two or more
     * links give null.
     */
    public final Link getSingle() {
        return size() == 1 ? get(0) : null;
    }
}
