/*
 * Binds the shared level-and-feature repository to blog content: stored JSON text comes back as a
 * BlogList, and a new empty BlogList serves as the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.BlogList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class BlogRepository extends LevelFeatureRepository<BlogList> {
    public BlogRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public BlogList fromJson(String contentJson) {
        // Reads the stored text as a JSON array through the shared JsonHelper instance.
        return new BlogList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected BlogList createDefault() {
        return new BlogList();
    }

    @Override
    protected String getTableKey() {
        return "blogs";
    }

}
