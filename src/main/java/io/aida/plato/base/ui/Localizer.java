package io.aida.plato.base.ui;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;

// The organisation's localised strings, under the name some screens create them by.
public class Localizer extends LocalizedStrings {

    public Localizer(Context context, OrganisationLevel level) {
        super(context, level);
    }
}
