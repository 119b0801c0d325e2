/*
 * Parses an attendee JSON object into an id, a name, contact-visibility settings and a list of
 * rules. isVisibleTo decides whether a given user may see the attendee, and rules, when present,
 * take over from group membership. The four is…Visible methods each forward to the
 * ContactVisibility built from the config object, so each is true only when its config key holds
 * "everyone".
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class Attendee extends JsonModel {
    @NotNull private final String id;

    @NotNull private final String name;
    
    @NotNull private final ContactVisibility config;
    
    @NotNull private final LocationList2 rules;
    
    public Attendee(@NotNull final JSONObject json) {
        super(json.toString());
        String value = JsonHelper.INSTANCE.optString(json, "id", "");
        this.id = value;
        value = JsonHelper.INSTANCE.optString(json, "name", "users");
        this.name = value;
        this.config = new ContactVisibility(JsonHelper.INSTANCE.optJsonObject(json, "config", new JSONObject()));
        this.rules = new LocationList2(JsonHelper.INSTANCE.getJsonArray(json, "rules"));
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    /**
     * With an empty rules list the answer comes from user.isInGroup(this); once at least one rule
     * exists, group membership is not consulted and the user must satisfy matchesAllRules instead.
     */
    public final boolean isVisibleTo(@NotNull User user) {
        boolean noRules = this.rules.isEmpty();
        boolean visible;
        if(noRules) {
            visible = user.isInGroup(this);
        } else {
            visible = user.matchesAllRules(this.rules);
        }

        return visible;
    }
    
    public final boolean isPhoneVisible() {
        return this.config.isPhoneShown();
    }
    
    public final boolean isMeetingRequestVisible() {
        return this.config.isMeetingRequestShown();
    }

    public final boolean isAssistantPhoneVisible() {
        return this.config.isAssistantPhoneShown();
    }

    public final boolean isEmailVisible() {
        return this.config.isEmailShown();
    }

}
