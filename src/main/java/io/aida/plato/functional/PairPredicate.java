/*
 * Callback interface that tests two values of the same type together.
 */
package io.aida.plato.functional;

public interface PairPredicate<T> {
    public boolean test(T item1, T item2);
}
