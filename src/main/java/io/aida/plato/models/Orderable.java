/*
 * Comparable type that exposes an integer position; getOrder and getSortOrder are default methods
 * that return that same value.
 */
package io.aida.plato.models;

public interface Orderable<T> extends Comparable<T> {


    int getPosition();

    // Other names of the position
    default int getOrder() {
        return getPosition();
    }

    default int getSortOrder() {
        return getPosition();
    }
}
