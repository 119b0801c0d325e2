package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

public final class ListSlicer<T  extends Comparable<? super T>> {
    /**
     * Expects items sorted ascending. Example: [1, 3, 5] from 3 gives [5]; from 0 gives all; from
     * 5 gives an empty list.
     */
    public final ArrayList<T> tailFrom(List<? extends T> items, T from) {
        ArrayList results =  new ArrayList();

        for (int i = 0, size = items.size(); i < size; ++i) {
            // a negative result means from sorts before the element at index i
            if (from.compareTo(items.get(i)) < 0) {
                // Elements equal to from are skipped, only those sorting after it are kept.
                results.addAll(items.subList(i, items.size()));
                break;
            }
        }
        return results;
    }
}
