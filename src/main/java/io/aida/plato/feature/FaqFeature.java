/*
 * Loads one feature's FAQ entries as an OptionList through DataLoader and stores them in
 * FaqRepository; only the folder name is set here, and URL building is inherited.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.OptionList;
import io.aida.plato.repository.FaqRepository;

public final class FaqFeature extends DataLoader<OptionList> {

    @Override
    protected String getFolder() {
        return "faqs";
    }

    public FaqFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new FaqRepository(context, str, organisationLevel));
    }
}
