package io.aida.plato.feature;

// The HTTP status code with the result, or the status code alone on failure.
public interface CodedResultCallback<T> extends ResultCallback2<T> {
}
