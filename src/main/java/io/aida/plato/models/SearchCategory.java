/*
 * Search category tile read from JSON: a required id, a title, a group object, a search-only flag
 * and a display position. The group is parsed before the title because the title can fall back to
 * the group's name.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import io.aida.plato.util.json.JsonHelper;

public final class SearchCategory extends BaseTile<SearchCategory> {
    private final String id;
    private final String title;
    private final Attendee group;
    private final boolean searchOnly;
    private final int position;

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Attendee getGroup() {
        return this.group;
    }

    public final boolean isSearchOnly() {
        return this.searchOnly;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    public SearchCategory(JSONObject json) {
        super(json.toString());
        Intrinsics.checkExpressionValueIsNotNull(json.toString(), "json.toString()");
        // A missing group becomes an empty JSON object, so group is never null and its name can be
        // read for the fallback.
        this.group = new Attendee(JsonHelper.INSTANCE.optJsonObject(json, "group", new JSONObject()));
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        // a blank title falls back to the group's name
        String title = JsonHelper.INSTANCE.optString(json, "title", "");
        String string = JsonHelper.INSTANCE.optString(json, "title", "");
        // The check uses the first read, and the second read is the value kept when the title is
        // not blank. For example, a title of "  " takes the group name instead.
        if (StringsKt.isBlank(title)) {
            string = this.group.getName();
        }
        this.title = string;
        String string2 = JsonHelper.INSTANCE.getString2(json, "id");
        // A missing id throws a NullPointerException after group, position and title are already
        // set; searchOnly defaults to false.
        if (string2 == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.id = string2;
            this.searchOnly = JsonHelper.INSTANCE.optBoolean(json, "is_search_only", false);
        }
    }

}
