/*
 * Declares an empty interface that implementers satisfy without adding any methods.
 */
package io.aida.plato.base;

public interface FeedListener {
}
