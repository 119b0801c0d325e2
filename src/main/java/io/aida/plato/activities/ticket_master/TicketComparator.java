/*
 * Orders tickets by full name using Kotlin's compareValues, which places null names before
 * non-null ones; both arguments must be Ticket instances.
 */
package io.aida.plato.activities.ticket_master;

import io.aida.plato.models.Ticket;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TicketComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        Comparable nameA = ((Ticket)a).getFullName();
        Comparable nameB = ((Ticket)b).getFullName();

        return ComparisonsKt.compareValues(nameA, nameB);
    }
}
