/*
 * Converts one input to one output; CollectionOps.map applies it per element.
 */
package io.aida.plato.functional;

public abstract class Transformer<I, O> {
    public abstract O transform(I item);
}
