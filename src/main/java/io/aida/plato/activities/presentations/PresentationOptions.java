/*
 * Reads presentation display switches from a feature config. A null config becomes an empty one,
 * so each switch falls back to its default: likes and comments are shown, and the schedule is
 * hidden.
 */
package io.aida.plato.activities.presentations;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class PresentationOptions {

    private FeatureConfig options;

    public PresentationOptions(FeatureConfig fc) {
        if (fc == null) {
            options = new FeatureConfig(new JSONObject());
        } else {
            options = fc;
        }
    }

    public final boolean showsLikes() {
        return options.getBoolean("show_likes", true);
    }

    public final boolean showsComments() {
        return options.getBoolean("show_comments", true);
    }

    public final boolean showsSchedule() {
        return options.getBoolean("show_schedule_presentation", false);
    }

}
