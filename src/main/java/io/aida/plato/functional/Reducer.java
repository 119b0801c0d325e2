/*
 * Combines one element with an accumulated value; CollectionOps.fold drives it.
 */
package io.aida.plato.functional;

public abstract class Reducer<I, O> {
    abstract public O apply(I item, O initialValue);

}
