package io.aida.plato.feature;

import io.aida.plato.base.BaseFragment;

// A dispatcher that hands the data on while the fragment is attached.
public abstract class ServiceCallback<T> extends GuardedDispatcher<T> {

    public ServiceCallback(BaseFragment session) {
        super(session);
    }

    @Override
    protected void onDispatch(boolean isOnline, T data) {
        onResult(isOnline, data);
    }

    protected abstract void onResult(boolean success, T data);
}
