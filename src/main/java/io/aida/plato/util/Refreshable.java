/*
 * Declares a single refresh action with no arguments and no result.
 */
package io.aida.plato.util;

public interface Refreshable {
    void refresh();
}
