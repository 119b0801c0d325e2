/*
 * Supplies the blog view URL for one feature on top of IdentifiedFeature. It uses a
 * BlogViewsRepository keyed by the attendee identity stored for this level, and its one override
 * builds the view URL for an item.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.UserItem;
import io.aida.plato.repository.BlogViewsRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class LikesStore
        extends IdentifiedFeature<UserItem> {
    public LikesStore(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level,
                new BlogViewsRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    @Override
    public String buildViewUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // The path keeps its leading slash: item 7 gives /blogs/7/view, which buildJsonUrl
        // combines with the feature id.
        String path = String.format("/blogs/%s/view", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }
}
