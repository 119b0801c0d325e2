/*
 * Static list helpers that walk the source list in order and apply a caller-supplied Transformer,
 * Predicate or Reducer. map and filter always return new ArrayLists and never change the source.
 */
package io.aida.plato.functional;

import java.util.ArrayList;
import java.util.List;

public class CollectionOps {

    public static <T, R> List<R> map(List<T> source, Transformer<T, R> processor) {
        ArrayList<R> buffer = new ArrayList<>();
        for (T item : source) {
            R result = processor.transform(item);
            buffer.add(result);
        }

        return buffer;
    }

    public static <T> List<T> filter(List<T> source, Predicate<T> processor) {
        ArrayList<T> buffer = new ArrayList<>();
        for (T item : source) {
            if (processor.test(item))
                buffer.add(item);
        }

        return buffer;
    }


    /**
     * The reducer gets the element first and the running value second; an empty list returns
     * initialValue unchanged.
     */
    public static <T, R> R fold(List<T> source, Reducer<T, R> reducer, R initialValue) {
        R result = initialValue;
        for (T item : source) {
            result = reducer.apply(item, result);
        }

        return result;
    }

    public static <T> T findFirst(List<T> source, Predicate<T> test) {
        for (T item : source) {
            if (test.test(item))
                return item;

        }

        // No match gives null, which looks the same as a matching null element.
        return null;
    }

    public static <T> T find(List<T> source, Predicate<T> test) {
        return findFirst(source, test);
    }
}
