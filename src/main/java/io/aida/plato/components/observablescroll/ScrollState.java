/*
 * Three scroll states: stopped, moving up, or moving down.
 */
package io.aida.plato.components.observablescroll;

public enum ScrollState {
    STOP,
    UP,
    DOWN
}
