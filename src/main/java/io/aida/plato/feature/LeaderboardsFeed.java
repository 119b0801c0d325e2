/*
 * Loads a TeamLeaderboard from the leaderboards path. It takes the base loader's url and appends
 * use_teams=true, and it overrides the url suffix to be empty.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.TeamLeaderboard;
import io.aida.plato.repository.TeamLeaderboardRepository;

public final class LeaderboardsFeed extends DataLoader<TeamLeaderboard> {

    public LeaderboardsFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new TeamLeaderboardRepository(context, featureId, organisationLevel));
    }

    @Override
    protected String getPath() {
        return "leaderboards";
    }

    @Override
    protected String buildUrl(String before, String after) {
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildUrl(before, after));
        // The flag is joined with &, so it follows any query the base url already holds; the
        // before and after values still go through the base builder.
        sb.append("&use_teams=true");
        return sb.toString();
    }

    @Override
    protected String getUrlSuffix() {
        return "";
    }
}
