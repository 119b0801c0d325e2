/*
 * Loads the link list of one feature through DataLoader, backed by a WebViewRepository for the
 * same context, feature and level. The only override is the fixed path web_views.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.LinkList;
import io.aida.plato.repository.WebViewRepository;

public final class WebViewsFeature extends DataLoader<LinkList> {

    public WebViewsFeature(final Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new WebViewRepository(context, featureId, level));
    }

    @Override
    protected String getPath() {
        return "web_views";
    }
}
