/*
 * Loads one feature's exhibitors as a SortedList through DataLoader and stores them in
 * ExhibitorRepository; only the folder name is supplied here, and the URL comes from the inherited
 * getUrl.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.SortedList;
import io.aida.plato.repository.ExhibitorRepository;

public final class ExhibitorFeature extends DataLoader<SortedList> {

    @Override
    protected String getFolder() {
        return "exhibitors";
    }

    public ExhibitorFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new ExhibitorRepository(context, str, organisationLevel));
    }
}
