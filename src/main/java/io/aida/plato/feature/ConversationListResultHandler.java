package io.aida.plato.feature;

import io.aida.plato.models.FeedItemList;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationListResultHandler implements f.a.a.a_2.e_2<FeedItemList> {
    final GuardedDispatcher<FeedItemList> callback;

    @Override
    public void a(FeedItemList actionResult) {
        Intrinsics.checkParameterIsNotNull(actionResult, "actionResult");
        this.callback.dispatch(true, actionResult);
    }

    ConversationListResultHandler(GuardedDispatcher<FeedItemList> callback) {
        this.callback = callback;
    }
}
