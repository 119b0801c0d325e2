/*
 * Orders objects by the name of the App each is cast to, using Kotlin's compareValues, where a
 * null name sorts first.
 */
package io.aida.plato.activities.ticket_master;

import io.aida.plato.models.App;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class OrganisationComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        String fir = ((App) a).getName();
        String sec = ((App) b).getName();
        return ComparisonsKt.compareValues(fir, sec);
    }
}
