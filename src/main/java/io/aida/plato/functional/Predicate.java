/*
 * Single-method test used by the CollectionOps filter and find operations.
 */
package io.aida.plato.functional;

public abstract class Predicate<I> {
    public abstract boolean test(I item);
}
