/*
 * Serves location-indexed contacts only from OfflineContactsRepository, scoped to the attendee
 * identity read at construction; this source has no remote URL, and asking for one throws.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.Contact;
import io.aida.plato.models.LocationIndex;
import io.aida.plato.repository.OfflineContactsRepository;

public final class OfflineUnsupportedFeature extends OrganisationSource<Contact, LocationIndex> {

    @Override
    public String getUrl(String str) {
        // Every call throws, so this source can only be read from its local repository and never
        // through a URL-based fetch.
        throw new RuntimeException("Its offline for a reason!");
    }

    public OfflineUnsupportedFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new OfflineContactsRepository(context, organisationLevel, PreferenceStore.instance.getAttendeeIdentity(context, organisationLevel), str), false, false);
    }
}
