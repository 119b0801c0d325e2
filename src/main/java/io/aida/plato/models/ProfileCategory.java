/*
 * Builds a sponsor category from JSON. The constructor turns each entry of its sponsors array into
 * a WorkProfile and sorts them once, so getProfiles() already gives them in order. Categories
 * themselves compare by their own position, so a list of them can be sorted with Collections.sort.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// A category of sponsors with its sponsors' profiles, in position order
public final class ProfileCategory extends JsonModel implements Comparable<ProfileCategory> {
    private final String id;
    private final String title;
    private final int position;
    private final ArrayList<WorkProfile> profiles = new ArrayList<>();

    public ProfileCategory(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.id = JsonHelper.INSTANCE.optString(json, "id", "");
        this.title = JsonHelper.INSTANCE.optString(json, "title", "");
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        // Every element of sponsors has to be an object. If getJsonObjectAt gives null, throwNpe
        // throws a NullPointerException and the whole category fails to build.
        JSONArray sponsors = JsonHelper.INSTANCE.getJsonArray(json, "sponsors");
        int length = sponsors.length();
        for (int i = 0; i < length; i++) {
            JSONObject sponsor = JsonHelper.INSTANCE.getJsonObjectAt(sponsors, i);
            if (sponsor == null) {
                Intrinsics.throwNpe();
            }
            profiles.add(new WorkProfile(sponsor));
        }
        // Sorting uses WorkProfile's own compareTo and runs once here. Profiles added later
        // through getProfiles() are not re-sorted.
        Collections.sort(profiles);
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Returns the internal list itself, not a copy, so a caller's changes show up in this
     * category.
     */
    public final ArrayList<WorkProfile> getProfiles() {
        return profiles;
    }

    @Override
    public int compareTo(ProfileCategory another) {
        Intrinsics.checkParameterIsNotNull(another, "another");
        // Subtraction gives ascending position. For example, 2 against 5 gives -3, so the category
        // at position 2 comes first.
        return this.position - another.position;
    }
}
