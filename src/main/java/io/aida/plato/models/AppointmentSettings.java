package io.aida.plato.models;

import org.json.JSONObject;

// An organisation's appointment configuration ("appointment_config"): the slot lengths and their display
public final class AppointmentSettings extends SchedulingSettings {

    public AppointmentSettings(JSONObject json) {
        super(json);
    }
}
