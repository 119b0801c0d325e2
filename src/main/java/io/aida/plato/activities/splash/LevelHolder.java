/*
 * Wraps one OrganisationLevel, set at construction and exposed only through getLevel.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.OrganisationLevel;

public final class LevelHolder {
    private OrganisationLevel level;

    public final OrganisationLevel getLevel() {
        return this.level;
    }

    public LevelHolder(OrganisationLevel level) {
        this.level = level;
    }
}
