/*
 * Predicate that keeps JobSections entries whose isFooter() is false; PageList uses it to pick its
 * row entries. Its constructor is package-private.
 */
package io.aida.plato.models;

import io.aida.plato.functional.Predicate;
import kotlin.jvm.internal.Intrinsics;

public final class UnflaggedFilter extends Predicate<JobSections> {
    @Override
    public boolean test(JobSections input) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        return !input.isFooter();
    }

    UnflaggedFilter() {
    }
}
