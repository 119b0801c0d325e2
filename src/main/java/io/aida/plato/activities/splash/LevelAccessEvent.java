/*
 * Carries an organisation level as an event; the constructor sets it and there is only a getter to
 * read it.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.OrganisationLevel;

public final class LevelAccessEvent {
    private OrganisationLevel level;

    public final OrganisationLevel getLevel() {
        return this.level;
    }

    public LevelAccessEvent(OrganisationLevel level) {
        this.level = level;
    }
}
