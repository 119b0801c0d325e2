/*
 * Predicate that decides whether an additional field is shown for one user, based on the field's
 * data type and the user's stored value for that field.
 */
package io.aida.plato.models;

import io.aida.plato.util.StringUtils;
import io.aida.plato.functional.Predicate;

public final class VisibilityFilter extends Predicate<AdditionalField> {
    final User user;
    VisibilityFilter(User user) {
        this.user = user;
    }

    @Override
    public boolean test(AdditionalField input) {
        // A field is hidden only when its data type is 0 or more and the user's value for its id
        // is empty. For example, type 2 with an empty value is hidden, while any negative type is
        // always shown.
        return !(input.getDataType() >= 0 && !StringUtils.isNotEmpty(this.user.getAdditionalField(input.getId())));
    }
}
