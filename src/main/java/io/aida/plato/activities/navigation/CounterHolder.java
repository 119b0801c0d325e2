/*
 * Holds an int counter value set at construction and exposes it read-only.
 */
package io.aida.plato.activities.navigation;

public final class CounterHolder {
    private int value;

    public CounterHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
