package io.aida.plato.models;

import java.util.ArrayList;

// The showcase(s) of a showcase feature (see PostList9)
public class ShowcaseData extends ArrayList<ShowcaseList> {

    // The one showcase of the feature, if it holds exactly one
    public ShowcaseList getSingle() {
        return size() == 1 ? get(0) : null;
    }
}
