package io.aida.plato.content.base;

import io.aida.plato.feature.GuardedDispatcher;

public final class BaseFeatureCallback implements f.a.a.a_2.e_2 {
    final GuardedDispatcher dispatcher;

    BaseFeatureCallback(GuardedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void a(Object object) {
       this.dispatcher.dispatch(true, object);
    }
}
