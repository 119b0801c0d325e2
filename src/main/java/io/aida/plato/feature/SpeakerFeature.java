/*
 * Loads one feature's speakers as a UserList through SpeakerRepository from the "speakers" folder,
 * and overrides the inherited language with a constant.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.SpeakerRepository;

public final class SpeakerFeature extends DataLoader<UserList> {

    @Override
    protected String getFolder() {
        return "speakers";
    }

    public SpeakerFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new SpeakerRepository(context, str, organisationLevel));
    }

    @Override
    protected String getLanguage() {
        return "";
    }
}
