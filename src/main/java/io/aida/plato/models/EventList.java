/*
 * Builds a list of Event3 from a JSON array, in array order. An element that cannot be read as an
 * object throws NullPointerException and no list is returned. The no-argument constructor gives an
 * empty list.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class EventList extends TitledItemList<Event3> {

    public EventList() {
    }

    public EventList(JSONArray posts) {
        super();

        for (int i = 0, length = posts.length(); i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(posts, i);
            if (json == null) {
                throw new NullPointerException();
            }
            Event3 scheduleItem = new Event3(json);
            add(scheduleItem);
        }

    }
}
