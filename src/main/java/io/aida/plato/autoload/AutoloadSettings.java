/*
 * Reads autoload options from a FeatureConfig, substituting a config over an empty JSON object
 * when given null.
 */
package io.aida.plato.autoload;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class AutoloadSettings {

    private FeatureConfig settings;

    public AutoloadSettings (FeatureConfig settings) {
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean isAutoloadFirst() {
        return settings.getBoolean("autoload_first", false);
    }

    public boolean canCreateApp() {
        return settings.getBoolean("can_create_app", false);
    }

    /**
     * Search falls back to visible, while both other flags fall back to false.
     */
    public boolean isSearchVisible() {
        return settings.getBoolean("show_search", true);
    }


}
