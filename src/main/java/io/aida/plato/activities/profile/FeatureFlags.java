/*
 * Answers three boolean visibility questions by reading keys from a FeatureConfig through
 * getBoolean. The constructor replaces a null config with one built over an empty JSONObject, so
 * the config field holds a non-null value from construction onward. Each getter returns a boxed
 * Boolean. A null config reaching a getter would throw NullPointerException through
 * Intrinsics.throwNpe.
 */
package io.aida.plato.activities.profile;

import io.aida.plato.models.FeatureConfig;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FeatureFlags {
    private FeatureConfig config;

    public FeatureFlags(FeatureConfig featureConfig) {
        if (featureConfig == null) {
            this.config = new FeatureConfig(new JSONObject());
        } else {
            this.config = featureConfig;
        }
    }

    public final Boolean isActivityLogVisible() {
        FeatureConfig featureConfig = this.config;
        if (featureConfig != null) {
            return featureConfig.getBoolean("show_activity_log", true);
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final Boolean isCalendarVisible() {
        FeatureConfig featureConfig = this.config;
        if (featureConfig != null) {
            return featureConfig.getBoolean("show_calendar", true);
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Unlike the activity log and calendar queries, which pass true as getBoolean's second
     * argument, this one passes false.
     */
    public final Boolean isPointsVisible() {
        FeatureConfig featureConfig = this.config;
        if (featureConfig != null) {
            return featureConfig.getBoolean("show_points", false);
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
