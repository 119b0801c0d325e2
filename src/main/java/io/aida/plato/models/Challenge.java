/*
 * Parses a challenge from JSON into its identity, task list, cover, title and time, and orders
 * challenges newest first by time. The identity is exposed under three getter names: getIdentity,
 * getChallengeId and getKey.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class Challenge extends JsonModel implements Comparable<Challenge> {

    private final String identity;
    private final TaskList2 tasks;
    private final Cover2 cover;
    private final String title;
    private final Date time;

    public Challenge(JSONObject json) {
        super(json.toString());

        // identity and title are required; if either is missing, NullPointerException is thrown
        // before the object exists.
        String inflatedIdentity = JsonHelper.INSTANCE.getString(json, "identity");
        if (inflatedIdentity == null) throw new NullPointerException();
        identity = inflatedIdentity;

        JSONArray rawTasks = JsonHelper.INSTANCE.getJsonArray(json, "challenge_tasks");
        tasks = new TaskList2(rawTasks);

        JSONArray rawCover = JsonHelper.INSTANCE.getJsonArray(json, "cover");
        cover = new Cover2(rawCover);

        String inflatedTitle = JsonHelper.INSTANCE.getString(json, "title");
        if (inflatedTitle == null) throw new NullPointerException();
        title = inflatedTitle;

        JsonHelper.INSTANCE.getString(json, "description");

        JsonHelper.INSTANCE.optBoolean(json, "is_closed", false);
        time = JsonHelper.INSTANCE.getEpochDate(json, "time");
    }

    /**
     * True when the cover parsed from the cover array has entries.
     */
    public final boolean hasCover() {
        return !cover.isEmpty();
    }

    @Override
    public int compareTo(Challenge other) {
        Intrinsics.checkParameterIsNotNull(other, "another");
        if (Intrinsics.areEqual(time, other.time)) {
            return 0;
        }
        return time.before(other.time) ? 1 : -1;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getChallengeId() {
        return getIdentity();
    }

    public final String getKey() {
        return getIdentity();
    }

    public final String getIdentity() {
        return this.identity;
    }

    public final TaskList2 getTasks() {
        return this.tasks;
    }

    public final Cover2 getCover() {
        return this.cover;
    }
}
