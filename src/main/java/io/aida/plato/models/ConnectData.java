package io.aida.plato.models;

import java.util.ArrayList;

// The connect profile(s) of a connect feature (see PostList4)
public class ConnectData extends ArrayList<ConnectProfile> {

    // The one profile of the feature, if it holds exactly one
    public ConnectProfile getSingle() {
        return size() == 1 ? get(0) : null;
    }
}
