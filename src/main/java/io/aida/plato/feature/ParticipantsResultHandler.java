package io.aida.plato.feature;

import io.aida.plato.models.UserList;
import kotlin.jvm.internal.Intrinsics;

public final class ParticipantsResultHandler implements f.a.a.a_2.e_2<UserList> {
    final ResultCallback callback;

    @Override
    public void a(UserList actionResult) {
        Intrinsics.checkParameterIsNotNull(actionResult, "actionResult");
        this.callback.onResult(actionResult);
    }

    ParticipantsResultHandler(ResultCallback callback) {
        this.callback = callback;
    }
}
