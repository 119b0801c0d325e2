package io.aida.plato.feature;

import java.util.List;

public abstract class ResultCallback<T> {
    public abstract void onError(List<String> errors);

    public abstract void onResult(T result);
}
