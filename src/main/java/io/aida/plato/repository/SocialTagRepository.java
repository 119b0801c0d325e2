/*
 * Stores social media account tags as one SocialMediaAccounts object per feature and organisation
 * level, under the key social_tags.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.SocialMediaAccounts;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SocialTagRepository extends LevelFeatureRepository<SocialMediaAccounts> {
    public SocialTagRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public SocialMediaAccounts fromJson(String json) {
        // The stored value is a JSON object, not an array, so parseJsonObject is used.
        return new SocialMediaAccounts(JsonHelper.INSTANCE.parseJsonObject(json));
    }

    @Override
    protected SocialMediaAccounts createDefault() {
        // The empty default comes from the companion factory rather than from a constructor.
        return SocialMediaAccounts.COMPANION.empty();
    }

    @Override
    protected String getTableKey() {
        return "social_tags";
    }
}
