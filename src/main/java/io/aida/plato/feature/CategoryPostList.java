/*
 * Lists the posts of one forum category by taking the superclass's "posts" URL, built from before
 * and after values, and adding a category filter. A ForumPostRepository keyed by the same category
 * serves as local storage.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RemoteFetcher;
import io.aida.plato.content.base.RepositoryFeature;
import io.aida.plato.models.ArticleList;
import io.aida.plato.repository.ForumPostRepository;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryPostList extends RepositoryFeature<ArticleList> implements RemoteFetcher<ArticleList> {
    private final String categoryId;

    public CategoryPostList(Context context, String featureId, OrganisationLevel level, String categoryId) {
        super(context, featureId, level, new ForumPostRepository(context, featureId, level, categoryId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(categoryId, "categoryId");
        this.categoryId = categoryId;
    }

    @Override
    protected String getPath() {
        return "posts";
    }

    @Override
    protected String buildUrl(String before, String after) {
        Intrinsics.checkParameterIsNotNull(before, "before");
        Intrinsics.checkParameterIsNotNull(after, "after");
        // The category id is appended with an ampersand as one more query parameter after those
        // the superclass built, so every paging request carries the category.
        return super.buildUrl(before, after) + "&category=" + this.categoryId;
    }
}
