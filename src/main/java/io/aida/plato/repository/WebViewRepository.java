/*
 * Stores web-view links as a LinkList for one feature at one organisation level, under the key
 * web_views. The subclass gives LevelFeatureRepository a JSON-array parser into LinkList and an
 * empty LinkList default.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.LinkList;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class WebViewRepository extends LevelFeatureRepository<LinkList> {
    public WebViewRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public LinkList fromJson(String json) {
        return new LinkList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected LinkList createDefault() {
        return new LinkList();
    }

    @Override
    protected String getTableKey() {
        return "web_views";
    }
}
