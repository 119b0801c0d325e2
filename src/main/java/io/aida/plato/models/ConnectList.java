package io.aida.plato.models;

import org.json.JSONArray;

// The connect profiles of a feature
public final class ConnectList extends PostList4 {

    public ConnectList() {
    }

    public ConnectList(JSONArray profiles) {
        super(profiles);
    }
}
