package io.aida.plato.feature;

public abstract class ResultCallback2<T> {
    public abstract void onResult(int i, T t);

    public abstract void onStatus(int i);
}
