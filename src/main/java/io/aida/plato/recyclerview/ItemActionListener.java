/*
 * Declares no methods, so implementing it adds no behavior.
 */
package io.aida.plato.recyclerview;

public interface ItemActionListener {
}
