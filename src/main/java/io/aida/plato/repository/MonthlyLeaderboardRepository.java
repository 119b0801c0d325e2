/*
 * Stores a leaderboard as a UserList per feature, organisation level and team id, under the key
 * monthly_leaderboards, through LevelItemFeatureRepository.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.base.LevelItemFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class MonthlyLeaderboardRepository extends LevelItemFeatureRepository<UserList> {
    /**
     * teamId is the third parameter here, but it moves to last place in the super call, after
     * level.
     */
    public MonthlyLeaderboardRepository(Context context, String featureId, String teamId, OrganisationLevel level) {
        super(context, featureId, level, teamId);
    }

    @Override
    public UserList fromJson(String json) {
        return new UserList(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected UserList createDefault() {
        return new UserList();
    }

    @Override
    protected String getTableKey() {
        return "monthly_leaderboards";
    }
}
