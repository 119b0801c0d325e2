/*
 * Binds the shared level-and-feature repository to posts: stored content is parsed as a JSON array
 * into an ArticleList, and an empty ArticleList is the default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ArticleList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class PostRepository extends LevelFeatureRepository<ArticleList> {



    public PostRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public ArticleList fromJson(String contentJson) {
        return new ArticleList(JsonHelper.INSTANCE.parseJsonArray(contentJson));
    }

    @Override
    protected ArticleList createDefault() {
        return new ArticleList();
    }

    @Override
    protected String getTableKey() {
        // Key returned to LevelFeatureRepository; the model type here is ArticleList.
        return "posts";
    }
}
