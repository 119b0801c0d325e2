/*
 * Adds one poll option's votes to a running total, for folding over a poll's options.
 */
package io.aida.plato.models;

import io.aida.plato.functional.Reducer;

import kotlin.jvm.internal.Intrinsics;

public final class VoteSumReducer extends Reducer {

    VoteSumReducer() {}

    public Integer sum(PollOption input, int count) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        return input.getVotes() + count;
    }

    @Override
    public Object apply(Object input, Object count) {
        // Casts the element to PollOption and the accumulator to Number. With 4 votes and a total
        // of 3 it returns 7.
        return this.sum((PollOption)input, ((Number)count).intValue());
    }
}
