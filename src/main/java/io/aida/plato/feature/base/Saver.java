package io.aida.plato.feature.base;

// Stores an item (and uploads it where the store syncs).
public interface Saver<T> {
    T save(T item);
}
