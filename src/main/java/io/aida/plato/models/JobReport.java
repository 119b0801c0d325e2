package io.aida.plato.models;

import org.json.JSONObject;

// A report of a workforce feature that a group of users may run (see Invitation for its fields)
public final class JobReport extends Invitation {

    public JobReport(JSONObject json) {
        super(json);
    }
}
