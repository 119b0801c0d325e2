package io.aida.plato.models;

import org.json.JSONArray;

// The polls of a feature (the list the polls screens page through)
public final class PollList extends ItemList3 {

    public PollList() {
    }

    public PollList(JSONArray polls) {
        super(polls);
    }
}
