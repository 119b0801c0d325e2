/*
 * Reads leaderboard switches from a feature config, each a boolean key with its own default. A
 * null config is replaced by one over an empty JSON object, so each getter then returns its
 * default. Only show_all_time_rankings defaults to true.
 */
package io.aida.plato.activities.leaderboards;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class LeaderboardOptions {
    private FeatureConfig settings;

    public LeaderboardOptions(FeatureConfig settings) {
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public final boolean filterByTeams() {
        return this.settings.getBoolean("filter_by_teams", false);
    }

    public final boolean showAllTimeRankings() {
        return this.settings.getBoolean("show_all_time_rankings", true);
    }

    public final boolean showMonthlyRankings() {
        return this.settings.getBoolean("show_monthly_rankings", false);
    }

    public final boolean showPoints() {
        return this.settings.getBoolean("show_points", false);
    }

    public final boolean useTeams() {
        return this.settings.getBoolean("use_teams", false);
    }
}
