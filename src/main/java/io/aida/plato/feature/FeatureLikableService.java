/*
 * Builds the post URLs for comments, likes and the post itself within one feature. It builds on
 * CommentListBase with a UserPostLikesRepository keyed by the attendee identity stored for this
 * level. Each builder formats a relative path under posts/<itemId> and hands it, with the feature
 * id, to the level's buildJsonUrl. When each builder is called is decided by the base classes.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.repository.UserPostLikesRepository;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class FeatureLikableService extends CommentListBase {
    public FeatureLikableService(Context context, OrganisationLevel level, String featureId) {
        // The identity lookup runs inside the super call, so it happens before the null checks
        // below.
        super(context, level, featureId, new UserPostLikesRepository(context, level,
                PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
    }

    @Override
    protected String buildDetailUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // For post 42 this gives posts/42/comments.
        String path = String.format("posts/%s/comments", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        // String.format receives a copy of the argument array made by Arrays.copyOf; the output
        // equals formatting itemId directly.
        return level.buildJsonUrl(featureId, path);
    }

    @Override
    protected String buildUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // The bare post path: for post 42 it is posts/42, with no suffix.
        String path = String.format("posts/%s", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        // buildJsonUrl takes the feature id first and the relative path second, as in every
        // builder here.
        return level.buildJsonUrl(featureId, path);
    }

    @Override
    protected String buildItemUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // For post 42 this gives posts/42/likes, the plural list path.
        String path = String.format("posts/%s/likes", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }

    @Override
    protected String buildUnlikeUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // The unlike builder returns the singular posts/42/like for post 42.
        String path = String.format("posts/%s/like", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }

    @Override
    protected String buildCommentUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // For post 42 this gives posts/42/comment, singular, where the detail builder uses
        // comments.
        String path = String.format("posts/%s/comment", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }

    @Override
    protected String buildLikeUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] formatArgs = new Object[]{itemId};
        // The like builder returns posts/42/unlike for post 42; callers get exactly this path.
        String path = String.format("posts/%s/unlike", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(featureId, path);
    }
}
