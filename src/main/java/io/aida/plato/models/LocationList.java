/*
 * Holds Ticket objects parsed from a JSON array and offers copying, text filtering and lookup by
 * code. Each of these walks the list in order and leaves the list itself unchanged.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList extends TicketList {

    public LocationList() {
    }

    public LocationList(JSONArray arr) {
        super();

        for (int i = 0, length = arr.length(); i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(arr, i);
            if (json == null) {
                throw new NullPointerException();
            }
            Ticket item = new Ticket(json);
            add(item);
        }

    }

    /**
     * The new list shares the same Ticket objects, so later adds or removes affect only one of the
     * lists.
     */
    public final LocationList copy() {
        LocationList copy = new LocationList();
        copy.addAll(this);
        return copy;
    }

    /**
     * Keeps the original order and drops tickets for which matchesQuery(s) is false; no matches
     * gives an empty list.
     */
    public final LocationList filterByText(String s) {
        LocationList result = new LocationList();
        Iterator iterator = this.iterator();

        while(iterator.hasNext()) {
            Ticket item = (Ticket)iterator.next();
            if (item.matchesQuery(s)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Returns the first ticket whose getAllCodes contains id, or null when none does. Later
     * tickets with the same code are never reached.
     */
    public final Ticket findById(String id) {
        Iterator iterator = this.iterator();

        Ticket item;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            item = (Ticket)iterator.next();
        } while(!item.getAllCodes().contains(id));

        return item;
    }
}
