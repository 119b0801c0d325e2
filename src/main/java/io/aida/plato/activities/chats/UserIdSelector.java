package io.aida.plato.activities.chats;

import io.aida.plato.models.User;

import kotlin.jvm.internal.Intrinsics;

// Maps a user to its id
final class UserIdSelector extends m.x.d.j_2<String> implements m.x.c.b_2<User, String> {
    public static final UserIdSelector INSTANCE = new UserIdSelector();

    @Override
    public final String a(User it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getId();
    }

    UserIdSelector() {
        super(1);
    }
}
