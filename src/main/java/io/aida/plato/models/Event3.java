/*
 * Reads an event JSON object into a titled item with its title and RSVP limit. A missing "title"
 * throws NullPointerException.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class Event3 extends JsonModel implements TitledItem {
    private final String title;
    private final  int maxRsvps;

    @Override
    public String getTitle() {
        return this.title;
    }

    public final int getMaxRsvps() {
        return this.maxRsvps;
    }


    public Event3(JSONObject json) {
        super(json.toString());

        String eventTitle = JsonHelper.INSTANCE.getString2(json, "title");
        if (eventTitle == null) {
            throw new NullPointerException();
        }

        this.title = eventTitle;
        JsonHelper.INSTANCE.getString2(json, "image_url");

        // The limit is -1 when "max_rsvps" is absent.
        this.maxRsvps = JsonHelper.INSTANCE.optInt(json, "max_rsvps", -1);
    }
}
