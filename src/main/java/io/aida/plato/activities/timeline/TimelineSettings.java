/*
 * Reads timeline flags from a feature config, each with a fixed default, and derives whether any
 * kind of post is allowed.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class TimelineSettings {

    private FeatureConfig jsonSettings;

    public  TimelineSettings(FeatureConfig jsonSettings) {
        // A null config becomes an empty one, so every getter returns the default passed to it.
        if (jsonSettings == null) {
            this.jsonSettings = new FeatureConfig(new JSONObject());

        } else {
            this.jsonSettings = jsonSettings;
        }
    }

    public boolean isShowComments() {
        return jsonSettings.getBoolean("show_comments", true);
    }

    public boolean isShowLikes() {
        return jsonSettings.getBoolean("show_likes", true);
    }

    public int getMaxVideoLength() {
        // Uses 30 when the config does not set it.
        return jsonSettings.getInt("max_video_length", 30);
    }

    public boolean isPostImage() {
        return jsonSettings.getBoolean("post_image", true);
    }

    public boolean isPostPrivateMessage() {
        // Unlike text and image posts, private messages and videos default to off.
        return jsonSettings.getBoolean("post_private_message", false);
    }

    public boolean isPostText() {
        return jsonSettings.getBoolean("post_text", true);
    }

    public boolean isPostVideo() {
        return jsonSettings.getBoolean("post_video", false);
    }

    public boolean isShowShare() {
        return jsonSettings.getBoolean("show_share", true);
    }

    /**
     * True if any post type is enabled. With the defaults, image and text are on, so this is false
     * only when both are turned off and neither private messages nor video is turned on.
     */
    public boolean canPost() {
        return isPostImage() || isPostText() || isPostPrivateMessage() || isPostVideo();
    }

    public boolean isShowProfileCard() {
        return jsonSettings.getBoolean("show_profile_card", true);
    }

    /**
     * These aliases delegate to the is-style getters and read the same keys.
     */
    public boolean getShowComments() {
        return isShowComments();
    }

    public boolean getShowLikes() {
        return isShowLikes();
    }

    public boolean getShowShare() {
        return isShowShare();
    }

    public boolean isPostingAllowed() {
        return canPost();
    }

    /**
     * Message permission follows the text-post flag, not the private-message flag.
     */
    public boolean isMessageAllowed() {
        return isPostText();
    }

    public boolean isPhotoAllowed() {
        return isPostImage();
    }

    public boolean isVideoAllowed() {
        return isPostVideo();
    }
}
