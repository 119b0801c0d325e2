/*
 * Loads one feature's social media accounts as SocialMediaAccounts through SocialTagRepository; it
 * shares the "social" folder name with SocialFeed but requests the fixed "social/tags" path.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.SocialMediaAccounts;
import io.aida.plato.repository.SocialTagRepository;

public final class SocialTagFeature extends DataLoader<SocialMediaAccounts> {

    @Override
    protected String getFolder() {
        return "social";
    }

    public SocialTagFeature(Context context, String str, OrganisationLevel organisationLevel) {
        super(context, str, organisationLevel, new SocialTagRepository(context, str, organisationLevel));
    }

    @Override
    protected String getUrl(String str, String str2) {
        // Both paging arguments are ignored, and buildUrl is used here rather than buildJsonUrl.
        return getLevel().buildUrl(getFeatureId(), "social/tags");
    }
}
