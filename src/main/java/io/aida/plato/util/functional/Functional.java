/*
 * Forwards to CollectionOps. select first copies the source into a new ArrayList, so any
 * Collection can be filtered and filter never receives the caller's collection; reduce hands its
 * arguments straight to fold.
 */
package io.aida.plato.util.functional;

import io.aida.plato.functional.CollectionOps;
import io.aida.plato.functional.Predicate;
import io.aida.plato.functional.Reducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// The collection helpers of functional.CollectionOps under the names some callers use.
public class Functional {

    public static <T> List<T> select(Collection<T> source, Predicate<T> test) {
        return CollectionOps.filter(new ArrayList<>(source), test);
    }

    public static <T, R> R reduce(List<T> source, Reducer<T, R> reducer, R initialValue) {
        return CollectionOps.fold(source, reducer, initialValue);
    }
}
