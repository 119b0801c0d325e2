/*
 * Reads attendance tracking options from a FeatureConfig, passing a fallback value with each
 * lookup.
 */
package io.aida.plato.attendance;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class TrackingSettings {

    private FeatureConfig settings;

    public TrackingSettings (FeatureConfig settings) {
        // A null config is replaced by one over an empty JSON object, so every getter then returns
        // its fallback.
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean canCheckinLocations() {
        return settings.getBoolean("can_checkin_locations", false);
    }

    public boolean isTrackingEnabled() {
        // Tracking falls back to enabled, whereas location check-in falls back to disabled.
        return settings.getBoolean("enable_tracking", true);
    }

    public String getPunchInAfterTime() {
        // Each punch-in and punch-out bound falls back to an empty string.
        return settings.getString("punch_in_after_time", "");
    }

    public String getPunchInBeforeTime() {
        return settings.getString("punch_in_before_time", "");
    }

    public String getPunchOutAfterTime() {
        return settings.getString("punch_out_after_time", "");
    }

    public String getPunchOutBeforeTime() {
        return settings.getString("punch_out_before_time", "");
    }

    public long getTrackingFrequency() {
        // The int lookup is widened to long, with 15 as its fallback.
        return settings.getInt("tracking_frequency", 15);
    }

}
