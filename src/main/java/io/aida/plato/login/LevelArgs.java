/*
 * Constructor only checks that the organisation level is non-null, throwing otherwise.
 */
package io.aida.plato.login;

import io.aida.plato.OrganisationLevel;
import kotlin.jvm.internal.Intrinsics;

public final class LevelArgs {

    public LevelArgs(OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
