/*
 * Carries a non-null user; AddParticipantsFragment receives it via EventBus and adds that user to
 * its selection.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User;

import kotlin.jvm.internal.Intrinsics;

public final class UserAddedEvent {
    private User user;

    public final User getUser() {
        return this.user;
    }

    public UserAddedEvent(User user) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        this.user = user;
    }
}
