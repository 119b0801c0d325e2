/*
 * Reads four on/off display switches for a blog feature from its FeatureConfig, each with its own
 * default: comments and likes default to on, sharing and user blogs to off.
 */
package io.aida.plato.activities.blog;

import io.aida.plato.models.FeatureConfig;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class BlogSettings {
    private FeatureConfig settings;

    public BlogSettings(final FeatureConfig settings) {
        // A null config is replaced by one built on an empty JSONObject, so the settings field is
        // never null after construction.
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public final boolean showComments() {
        if (settings == null) Intrinsics.throwNpe();
        return settings.getBoolean("show_comments", true);
    }

    public final boolean showLikes() {
        if (settings == null) Intrinsics.throwNpe();
        return settings.getBoolean("show_likes", true);
    }

    public final boolean showShare() {
        if (settings == null) Intrinsics.throwNpe();
        // Unlike comments and likes, sharing stays off unless the config sets it.
        return settings.getBoolean("show_share", false);
    }

    public final boolean isUserBlogsEnabled() {
        if (settings == null) Intrinsics.throwNpe();
        return settings.getBoolean("is_user_blogs_enabled", false);
    }
}
