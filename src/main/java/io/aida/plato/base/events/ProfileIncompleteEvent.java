package io.aida.plato.base.events;

import io.aida.plato.OrganisationLevel;
import kotlin.jvm.internal.Intrinsics;

// Posted when the signed-in user has not yet filled the organisation's required profile fields.
public final class ProfileIncompleteEvent {

    private final OrganisationLevel level;

    public ProfileIncompleteEvent(OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.level = level;
    }

    public final OrganisationLevel getLevel() {
        return level;
    }
}
