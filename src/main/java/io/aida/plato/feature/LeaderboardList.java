/*
 * Loads leaderboard users for one feature, optionally scoped to a team and to a monthly period.
 * The monthly flag chooses both the repository used for storage and the period query parameter.
 * The overridden buildUrl takes the base URL and appends these filters.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.LeaderboardRepository;
import io.aida.plato.repository.MonthlyLeaderboardRepository;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class LeaderboardList extends DataLoader<UserList> {
    private final String teamId;
    private final boolean monthly;

    public LeaderboardList(
            @NotNull Context context,
            @NotNull String featureId,
            @NotNull String teamId,
            @NotNull OrganisationLevel level,
            boolean monthly
    ) {
        // A monthly list uses MonthlyLeaderboardRepository, and otherwise LeaderboardRepository.
        super(
                context,
                featureId,
                level,
                monthly ?
                        new MonthlyLeaderboardRepository(context, featureId, teamId, level) :
                        new LeaderboardRepository(context, featureId, teamId, level)
        );
        this.teamId = teamId;
        this.monthly = monthly;
    }

    @Override
    protected String endpoint() {
        return "leaderboards";
    }

    @Override
    protected String suffix() {
        // Empty suffix replaces whatever DataLoader appends after the endpoint by default.
        return "";
    }

    @Override
    protected String buildUrl(@NotNull String before, @NotNull String after) {
        // Each filter is appended with '&' after whatever super.buildUrl returns. For example,
        // monthly true with teamId t7 adds &period=monthly&team_id=t7.
        String temp = super.buildUrl(before, after);
        if (monthly) {
            temp += "&period=monthly";
        }
        // An empty or whitespace-only teamId adds no team filter. teamId is appended as given,
        // with no encoding.
        if (!StringsKt.isBlank(teamId)) {
            temp += "&team_id=" + teamId;

        }
        return temp;
    }
}
