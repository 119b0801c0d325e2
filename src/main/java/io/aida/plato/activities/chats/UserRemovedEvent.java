/*
 * Carries a non-null user; AddParticipantsFragment receives it via EventBus and drops that user
 * from its selection.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User;

import kotlin.jvm.internal.Intrinsics;

public final class UserRemovedEvent {
    private User user;

    public final User getUser() {
        return this.user;
    }

    public UserRemovedEvent(User user) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        this.user = user;
    }
}
