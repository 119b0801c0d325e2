package io.aida.plato.models;

import java.util.ArrayList;

// The options a form field offers
public class FieldOptions extends ArrayList<IdNamePair> {

    public FieldOptions() {
    }
}
