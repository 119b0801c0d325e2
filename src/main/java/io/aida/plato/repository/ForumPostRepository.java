/*
 * Holds forum posts for one item of a feature at an organisation level as an ArticleList, parsed
 * from a stored JSON array under the forum_posts key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ArticleList;
import io.aida.plato.repository.base.LevelItemFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class ForumPostRepository extends LevelItemFeatureRepository<ArticleList> {

    /**
     * Unlike the other feature repositories in this package, it also takes itemId, which scopes
     * the data to a single item.
     */
    public ForumPostRepository(Context context, String featureId,  OrganisationLevel level, String itemId) {
        super(context, featureId, level, itemId);
    }

    @Override
    public ArticleList fromJson(String json) {
        // Input must be a JSON array, which is passed whole to the ArticleList constructor.
        return new ArticleList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected ArticleList createDefault() {
        return new ArticleList();
    }

    @Override
    protected String getTableKey() {
        return "forum_posts";
    }
}
