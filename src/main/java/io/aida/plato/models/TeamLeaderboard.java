/*
 * Reads a JSON array of teams into Reward entries, one per element in array order, and getPoints()
 * adds up their points on each call.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The teams of an organisation with their points
public final class TeamLeaderboard extends ArrayList<Reward> {

    public TeamLeaderboard() {
    }

    public TeamLeaderboard(JSONArray teams) {
        Intrinsics.checkParameterIsNotNull(teams, "teams");
        int length = teams.length();
        for (int i = 0; i < length; i++) {
            // A null element makes throwNpe throw, so one non-object entry stops the whole
            // leaderboard from being built.
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(teams, i);
            if (json == null) {
                Intrinsics.throwNpe();
            }
            add(new Reward(json));
        }
    }

    // The points of all the teams together
    public final int getPoints() {
        // An empty leaderboard gives 0, and the sum is recomputed on each call.
        int points = 0;
        for (Reward team : this) {
            points += team.getPoints();
        }
        return points;
    }
}
