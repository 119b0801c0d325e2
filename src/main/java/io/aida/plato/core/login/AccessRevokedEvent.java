package io.aida.plato.core.login;

import io.aida.plato.OrganisationLevel;
import kotlin.jvm.internal.Intrinsics;

// Posted when the server answers 401 "revoked": the user's access was withdrawn.
public final class AccessRevokedEvent {

    private final OrganisationLevel level;

    public AccessRevokedEvent(OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.level = level;
    }

    public final OrganisationLevel getLevel() {
        return level;
    }
}
