package io.aida.plato.feature;

// A ResultCallback whose listeners override onSuccess and onError/onFailure.
public interface Callback<T> extends ResultCallback<T> {
}
