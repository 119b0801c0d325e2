package io.aida.plato.activities.workforce;

import io.aida.plato.functional.Predicate;
import io.aida.plato.models.IdNamePair;

import java.util.Arrays;
import java.util.List;

// Keeps the options whose ids the current user holds in the linked user field.
final class UserOptionFilter extends Predicate<IdNamePair> {
    private final List<String> allowedValues;

    UserOptionFilter(String[] allowedValues) {
        this.allowedValues = Arrays.asList(allowedValues);
    }

    @Override
    public boolean test(IdNamePair option) {
        return this.allowedValues.contains(option.getId());
    }
}
