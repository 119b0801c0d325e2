/*
 * Reads two version thresholds from JSON and compares a given version number against them.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class VersionRequirements extends JsonModel {

    public VersionRequirements(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.deprecatedVersion = JsonHelper.INSTANCE.optInt(json, "deprecated_version", 0);
        this.minimumVersion = JsonHelper.INSTANCE.optInt(json, "minimum_version", 0);
    }

    private final int minimumVersion;
    private final int deprecatedVersion;

    /**
     * Strictly below: with deprecated_version 120, version 119 is deprecated and 120 is not; the
     * default 0 flags only negative versions.
     */
    public final boolean isDeprecated(int version) {
        return version < this.deprecatedVersion;
    }

    /**
     * Uses the same strict comparison against minimum_version, whose default of 0 likewise flags
     * only negative versions.
     */
    public final boolean isBelowMinimumVersion(int version) {
        return version < this.minimumVersion;
    }
}
