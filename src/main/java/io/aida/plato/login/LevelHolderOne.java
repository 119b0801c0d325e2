/*
 * Wraps one non-null organisation level, set at construction and read back through getLevel;
 * passing null throws NullPointerException at construction.
 */
package io.aida.plato.login;

import io.aida.plato.OrganisationLevel;
import kotlin.jvm.internal.Intrinsics;

public final class LevelHolderOne {

    private OrganisationLevel level;

    public LevelHolderOne(OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.level = level;
    }

    public final OrganisationLevel getLevel() {
        return level;
    }
}
