/*
 * Declares no methods; implementing it adds no behavior of its own.
 */
package io.aida.plato.recyclerview;

public interface ItemSelectionListener {
}
