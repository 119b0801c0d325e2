/*
 * Reads whether a feature should show likes and comments from its config, treating each flag as on
 * when the config does not set it.
 */
package io.aida.plato.lessons;

import io.aida.plato.models.FeatureConfig;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LikesCommentsSettings {
  private FeatureConfig settings;

  public LikesCommentsSettings(FeatureConfig settings) {
    // A missing config falls back to an empty one, so every option takes its default
    if (settings == null) {
      settings = new FeatureConfig(new JSONObject());
    }

    this.settings = settings;
  }

  /**
   * The constructor replaces null with an empty config, so this check always passes. A config
   * without "show_comments" yields true.
   */
  public final boolean showComments() {
    FeatureConfig config = this.settings;
    if (config != null) {
      return config.getBoolean("show_comments", true);
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }

  public final boolean showLikes() {
    FeatureConfig config = this.settings;
    if (config != null) {
      return config.getBoolean("show_likes", true);
    } else {
      Intrinsics.throwNpe();
      throw null;
    }
  }
}
