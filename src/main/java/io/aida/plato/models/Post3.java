/*
 * Parses a post summary from JSON: its text, like and mention counts, a numeric kind, a link URL,
 * a time, and three UserLists of top likers, mentioners and posters. The kind drives isKindOne,
 * isKindTwo and isKindThree, and together with the link URL forms getKindKey. getLink parses the
 * link only when StringUtils.a accepts it, and compareTo orders posts by time, newest first.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.Date;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class Post3 extends JsonModel implements Comparable<Post3>{
    private final String text;
    private final int likersCount;
    private final int mentionersCount;
    private final int kind;
    private final String linkUrl;
    private final Date time;
    private final UserList topLikers;
    private final UserList topMentioners;
    private final UserList topPosters;

    public final String getKindKey() {

        // Concatenates kind and link. For example, kind 2 with link "x" gives "2x", and with the
        // empty default link the key is just "2".
        return String.valueOf(this.kind) + this.linkUrl;

    }

    public final int getLikersCount() {
        return this.likersCount;
    }

    public final UserList getTopMentioners() {
        return this.topMentioners;
    }

    /**
     * Returns the same list as the top mentioners.
     */
    public final UserList getTopCommenters() {
        return getTopMentioners();
    }

    public final UserList getTopPosters() {
        return this.topPosters;
    }

    public final boolean isKindTwo() {
        return this.kind == 2;
    }

    public final boolean isKindThree() {
        return this.kind == 3;
    }

    public final boolean isKindOne() {
        return this.kind == 1;
    }

    @Override
    public int compareTo(Post3 another) {
        Intrinsics.checkParameterIsNotNull(another, "another");
        // Returns 1 when this post is earlier and -1 otherwise, so sorting puts later posts first.
        // Equal times also give -1.
        return this.getTime().before((Date)another.getTime())?1:-1;
    }

    public final Date getTime() {
        return this.time;
    }

    public final String getText() {
        return this.text;
    }

    public final UserList getTopLikers() {
        return this.topLikers;
    }

    public final ParsedUrl getLink() {
        // Returns a new ParsedUrl only when StringUtils.a(linkUrl) is true, and null otherwise.
        return StringUtils.a(this.linkUrl)?new ParsedUrl(this.linkUrl):null;
    }

    public final int getMentionersCount() {
        return this.mentionersCount;
    }

    public Post3(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        this.text = JsonHelper.INSTANCE.getString2(jsonObject, "text");
        this.likersCount = JsonHelper.INSTANCE.optInt(jsonObject, "likers_count", 0);
        this.mentionersCount = JsonHelper.INSTANCE.optInt(jsonObject, "mentioners_count", 0);
        // The kind defaults to 0 when absent, which matches none of the isKind checks.
        this.kind = JsonHelper.INSTANCE.optInt(jsonObject, "kind", 0);
        this.time = JsonHelper.INSTANCE.getDate(jsonObject, "time");
        this.topLikers = new UserList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "top_likers"));
        this.topMentioners = new UserList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "top_mentioners"));
        this.topPosters = new UserList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "top_posters"));
        this.linkUrl = JsonHelper.INSTANCE.optString(jsonObject, "link_url", "");
    }

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
