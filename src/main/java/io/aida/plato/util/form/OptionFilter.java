/*
 * Accepts non-null options whose getId() equals one of the given ids.
 */
package io.aida.plato.util.form;

import io.aida.plato.functional.Predicate;
import io.aida.plato.models.IdNamePair;

import java.util.Arrays;
import java.util.List;

// Keeps the options whose ids are among the allowed ones.
public class OptionFilter extends Predicate<IdNamePair> {

    private final List<String> allowedIds;

    public OptionFilter(String[] allowedIds) {
        // Arrays.asList wraps the array, so later writes to it change the filter.
        this.allowedIds = Arrays.asList(allowedIds);
    }

    @Override
    public boolean test(IdNamePair option) {
        return option != null && allowedIds.contains(option.getId());
    }
}
