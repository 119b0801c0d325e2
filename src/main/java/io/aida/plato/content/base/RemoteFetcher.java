/*
 * Declares a fetch by one named parameter, answered through a ResultCallback.
 */
package io.aida.plato.content.base;

import io.aida.plato.feature.ResultCallback;

public interface RemoteFetcher<T> {
    void fetchWithParams(String parameter,String value, ResultCallback<T> callback);
}
