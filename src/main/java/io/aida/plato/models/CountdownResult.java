package io.aida.plato.models;

import java.util.ArrayList;

// The countdown banner(s) of a countdown feature (see PostList5)
public class CountdownResult extends ArrayList<CountdownBanner> {

    // The one banner of the feature, if it holds exactly one
    public CountdownBanner getSingle() {
        return size() == 1 ? get(0) : null;
    }
}
