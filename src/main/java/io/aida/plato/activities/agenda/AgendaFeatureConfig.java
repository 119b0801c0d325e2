/*
 * Reads agenda switches from a FeatureConfig. Each getter looks up one boolean key and uses its
 * own default when the key is absent. Filters, questions, ratings, RSVP, search, notes and
 * category images default to on, while replies, voting and post-session ratings default to off.
 */
package io.aida.plato.activities.agenda;

import io.aida.plato.models.FeatureConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AgendaFeatureConfig {
    private FeatureConfig config;

    static {
        // A Companion is created once when the class loads. It is not stored and has no members.
        new Companion(null);
    }

    public AgendaFeatureConfig(FeatureConfig config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        this.config = config;
    }

    public final boolean isFilterAllowed() {
        return this.config.getBoolean("allow_filters", true);
    }

    public final boolean isReplyToQuestionsAllowed() {
        return this.config.getBoolean("allow_reply_to_questions", false);
    }

    public final boolean isVoteQuestionsAllowed() {
        return this.config.getBoolean("allow_up_down_vote_questions", false);
    }

    public final boolean isQuestionsAllowed() {
        return this.config.getBoolean("allow_questions", true);
    }

    public final String getCardLayout() {
        // Turns the image switch into a layout name. For example, an absent key or true gives
        // layout_default, and false gives layout_no_image.
        return this.config.getBoolean("show_category_image", true) ? "layout_default" : "layout_no_image";
    }

    public final boolean isRatingsPostSessionAllowed() {
        return this.config.getBoolean("allow_ratings_post_session", false);
    }

    public final boolean isRatingsAllowed() {
        return this.config.getBoolean("allow_ratings", true);
    }

    public final boolean isRsvpAllowed() {
        return this.config.getBoolean("allow_rsvp", true);
    }

    public final boolean isSearchEnabled() {
        return this.config.getBoolean("search_enabled", true);
    }

    public final boolean isNotesAllowed() {
        return this.config.getBoolean("allow_notes", true);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
