/*
 * Reads the post_image and post_text flags from a feature's config, each defaulting to true. A
 * null config is replaced by one over an empty JSON object, so both flags are then allowed.
 */
package io.aida.plato.activities.forum;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class PostPermissions {
    private FeatureConfig settings;

    public final boolean canPost() {
        // Either permission is enough: post_image false with post_text true still gives true.
        return this.canPostImage()?true:this.canPostText();
    }

    public final boolean canPostImage() {
        return this.settings.getBoolean("post_image", true);
    }

    public final boolean canPostText() {
        return this.settings.getBoolean("post_text", true);
    }

    public PostPermissions(FeatureConfig settings) {
        if(settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }

    }
}
