/*
 * Finish action for the participant-loading job. It throws on a null list, otherwise hands the
 * list unchanged to the caller's ResultCallback.onResult and never to onError.
 */
package io.aida.plato.feature;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.models.UserList;
import kotlin.jvm.internal.Intrinsics;

public final class ParticipantsResultHandler implements AsyncJob.AsyncResultAction<UserList> {
    final ResultCallback callback;

    @Override
    public void onResult(UserList actionResult) {
        Intrinsics.checkParameterIsNotNull(actionResult, "actionResult");
        this.callback.onResult(actionResult);
    }

    ParticipantsResultHandler(ResultCallback callback) {
        this.callback = callback;
    }
}
