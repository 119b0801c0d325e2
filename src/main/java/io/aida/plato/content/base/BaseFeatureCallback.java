/*
 * Adapts a GuardedDispatcher to an AsyncJob result action: the result of the background job goes
 * to dispatcher.dispatch with the flag true.
 */
package io.aida.plato.content.base;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.feature.GuardedDispatcher;

public final class BaseFeatureCallback implements AsyncJob.AsyncResultAction {
    final GuardedDispatcher dispatcher;

    BaseFeatureCallback(GuardedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onResult(Object object) {
       this.dispatcher.dispatch(true, object);
    }
}
