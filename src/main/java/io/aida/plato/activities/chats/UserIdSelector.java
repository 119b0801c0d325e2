/*
 * A single shared instance is passed to joinToString in AddParticipantsFragment, turning the
 * chosen users into comma-separated ids for the user_ids argument.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User;

import kotlin.jvm.internal.Intrinsics;

// Maps a user to its id
final class UserIdSelector extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function1<User, String> {
    public static final UserIdSelector INSTANCE = new UserIdSelector();

    @Override
    public final String invoke(User it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getId();
    }

    UserIdSelector() {
        super(1);
    }
}
