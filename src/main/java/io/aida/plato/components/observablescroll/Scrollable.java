/*
 * Empty marker interface with no methods to implement.
 */
package io.aida.plato.components.observablescroll;

public interface Scrollable {
}
