/*
 * Delivers a request's outcome to a listener. The default methods forward into one another: a null
 * onResult becomes onFailure with an empty list, which passes on to onFail, then onError, then
 * back to onResult with null. A non-null result goes to onSuccess.
 */
package io.aida.plato.feature;

import java.util.Collections;
import java.util.List;

// Callers report with onResult (null = failed) or onSuccess/onFailure; a listener overrides either pair.
public interface ResultCallback<T> {
    default void onError(List<String> errors) {
        onResult(null);
    }

    default void onResult(T result) {
        if (result == null) {
            onFailure(Collections.<String>emptyList());
        } else {
            onSuccess(result);
        }
    }

    default void onSuccess(T result) {
        onResult(result);
    }

    default void onFailure(List<String> errors) {
        onFail(errors);
    }

    default void onFail(List<String> errors) {
        onError(errors);
    }
}
