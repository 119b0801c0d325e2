/*
 * Holds two lists of account strings, one read from the twitter array and one from the instagram
 * array of a JSON object. empty() builds a JSON object with both arrays empty and runs it through
 * the same constructor, so an empty instance is parsed like any other.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialMediaAccounts extends JsonModel {

    /**
     * Shared instance through which the static empty() reaches Companion.empty().
     */
    public static final Companion COMPANION = new Companion();

    public static SocialMediaAccounts empty() {
        return COMPANION.empty();
    }
    /**
     * Both lists are created at declaration, which runs before the constructor body fills them.
     */
    private final ArrayList<String> twitter = new ArrayList();
    private final ArrayList<String> instagram = new ArrayList();

    public SocialMediaAccounts(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        JSONArray jsonArray = JsonHelper.INSTANCE.getJsonArray(json, "twitter");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            ArrayList<String> arrayList = this.twitter;
            String stringAt = JsonHelper.INSTANCE.getStringAt(jsonArray, i);
            // A null string at any position aborts construction with a NullPointerException.
            if (stringAt == null) {
                Intrinsics.throwNpe();
            }
            arrayList.add(stringAt);
        }
        JSONArray jsonArray2 = JsonHelper.INSTANCE.getJsonArray(json, "instagram");
        int length2 = jsonArray2.length();
        for (int i2 = 0; i2 < length2; i2++) {
            ArrayList<String> instagram = this.instagram;
            String stringAt2 = JsonHelper.INSTANCE.getStringAt(jsonArray2, i2);
            if (stringAt2 == null) {
                Intrinsics.throwNpe();
            }
            instagram.add(stringAt2);
        }
    }

    /**
     * Returns the live list, so changes made by a caller show in this object.
     */
    public final ArrayList<String> getTwitter() {
        return this.twitter;
    }

    public static final class Companion {

        private Companion() {
        }

        public final SocialMediaAccounts empty() {
            final JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
            jsonObjectBuilder.putArray("twitter", new JSONArray());
            jsonObjectBuilder.putArray("instagram", new JSONArray());
            JSONObject json = jsonObjectBuilder.getJson();

            return new SocialMediaAccounts(json);
        }
    }
}
