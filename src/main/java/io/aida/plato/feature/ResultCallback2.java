/*
 * A callback that receives an int with each result, or an int status alone.
 */
package io.aida.plato.feature;

public interface ResultCallback2<T> {
    void onResult(int i, T t);

    void onStatus(int i);
}
