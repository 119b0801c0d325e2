/*
 * Receives a conversation list when a background job finishes, throws if it is null, and forwards
 * it to a GuardedDispatcher with true as the first dispatch argument.
 */
package io.aida.plato.feature;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.models.FeedItemList;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationListResultHandler implements AsyncJob.AsyncResultAction<FeedItemList> {
    final GuardedDispatcher<FeedItemList> callback;

    @Override
    public void onResult(FeedItemList actionResult) {
        Intrinsics.checkParameterIsNotNull(actionResult, "actionResult");
        this.callback.dispatch(true, actionResult);
    }

    ConversationListResultHandler(GuardedDispatcher<FeedItemList> callback) {
        this.callback = callback;
    }
}
