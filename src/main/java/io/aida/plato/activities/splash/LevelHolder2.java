/*
 * Wraps an OrganisationLevel that is checked for null at construction and exposed through a
 * read-only getter.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.OrganisationLevel;

import kotlin.jvm.internal.Intrinsics;

public final class LevelHolder2 {
    private OrganisationLevel level;

    public LevelHolder2(OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.level = level;
    }

    public final OrganisationLevel getLevel() {
        return this.level;
    }
}
