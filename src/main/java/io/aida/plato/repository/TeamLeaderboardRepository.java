/*
 * Holds team leaderboard data for a feature at an organisation level, parsing a stored JSON array
 * into a TeamLeaderboard under the team_leaderboards key.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.TeamLeaderboard;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class TeamLeaderboardRepository extends LevelFeatureRepository<TeamLeaderboard> {

    public TeamLeaderboardRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    public TeamLeaderboard fromJson(String json) {
        // Input must be a JSON array, which is passed whole to the TeamLeaderboard constructor.
        return new TeamLeaderboard(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected TeamLeaderboard createDefault() {
        // The default comes from the no-argument constructor.
        return new TeamLeaderboard();
    }

    @Override
    protected String getTableKey() {
        return "team_leaderboards";
    }
}
