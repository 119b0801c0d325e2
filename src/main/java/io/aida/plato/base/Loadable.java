/*
 * Declares something that loads through a result callback and reports a size.
 */
package io.aida.plato.base;

import io.aida.plato.feature.ResultCallback;

public interface Loadable {

    void load(ResultCallback<Object> listener);
    int size();
}
