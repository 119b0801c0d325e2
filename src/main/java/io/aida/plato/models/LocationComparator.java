/*
 * Orders elements by full name with Kotlin's null-safe compareValues; each element is cast to
 * Contact.
 */
package io.aida.plato.models;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LocationComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t1) {
        return ComparisonsKt.compareValues(((Contact) t).getFullName(), ((Contact) t1).getFullName());
    }
}
