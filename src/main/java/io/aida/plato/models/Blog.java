/*
 * Builds an immutable blog tile from one JSON object and exposes its fields to the tile and
 * item-source views. The constructor does all parsing once: text fields fall back to empty
 * strings, and missing like or comment blocks fall back to a count of zero. The identity is
 * required, and location may be absent. Cover and creator lists are wrapped in their own model
 * types. The getters derive values such as the first creator or the first cover URL on each call.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Date;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Blog extends BaseTile<Blog> implements ItemSource {

    private final String identity;
    private final String title;
    private final String content;
    private final Cover2 cover;
    private final int commentCount;
    private final UserList creators;
    private final String blogType;
    private final LocationItem location;
    private final Date createdAt;
    private int sortOrder;
    private final UserList topLikers;
    private final Likes likes;

    private static String typeName = "Blog";

    /**
     * Copies the static type name when the class loads.
     */
    public static final String type = typeName;

    public static String getTypeName() {
        return typeName;
    }

    public static String itemType() {
        return typeName;
    }

    public static String blogType() {
        return typeName;
    }

    public static final Companion Companion = new Companion(null);

    public Blog(JSONObject json) {
        // Hands the full JSON text to the base tile before any field is read.
        super(json.toString());

        // Every blog reports the fixed type "Blog", whatever the JSON holds.
        blogType = "Blog";
        title = JsonHelper.INSTANCE.optString(json, "title", "");
        content = JsonHelper.INSTANCE.optString(json, "content", "");

        JSONArray coverJson = JsonHelper.INSTANCE.getJsonArray(json, "cover");
        cover = new Cover2(coverJson);

        JSONArray creatorsJson = JsonHelper.INSTANCE.getJsonArray(json, "creators");
        this.creators = new UserList(creatorsJson);

        createdAt = JsonHelper.INSTANCE.getEpochDate(json, "time");

        JSONObject likesJson = JsonHelper.INSTANCE.optJsonObject(json, "likes", new JsonObjectBuilder().putInt("count", 0).getJson());
        likes = new Likes(likesJson);

        String id = JsonHelper.INSTANCE.getString(json, "identity");
        // A blog cannot be built without an identity; a null from the helper ends construction
        // with a null-pointer exception.
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.identity = id;

        // Reads "count" from the "comments" object, with 0 when the object or the key is missing.
        commentCount = JsonHelper.INSTANCE.optInt(JsonHelper.INSTANCE.optJsonObject(json, "comments", new JsonObjectBuilder().putInt("count", 0).getJson()), "count", 0);

        JSONArray topLikes = JsonHelper.INSTANCE.getJsonArray(json, "top_likers");
        this.topLikers = new UserList(topLikes);

        JSONObject location = JsonHelper.INSTANCE.getJsonObject(json, "location");
        // Location is optional, and getLocation returns null when the JSON has no "location"
        // object.
        this.location = location != null ? new LocationItem(location) : null;

    }

    public final Cover2 getCover() {
        return cover;
    }

    public final User getFirstCreator() {
        // Returns the creator at index 0 when at least one is listed, otherwise null.
        return this.creators.size() > 0 ? this.creators.get(0) : null;
    }

    public final String getType() {
        return this.blogType;
    }

    public final boolean hasCover() {
        // True only when the cover lists at least one image URL.
        return cover != null && cover.getImageUrls().size() > 0;
    }

    /**
     * Returns the first cover image URL, or null when there is no cover or its URL list is null or
     * empty.
     */
    public final String getCoverUrl() {
        if (cover != null) {
            ArrayList<String> urls = cover.getImageUrls();
            if (urls != null && urls.size() > 0) {
                return urls.get(0);
            }
        }
        return null;
    }

    public final String getTitle() {
        return title;
    }

    public final String getContent() {
        return content;
    }

    @Override
    public int getPosition() {
        return sortOrder;
    }

    public final Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getIdentity() {
        return this.identity;
    }

    public final LocationItem getLocation() {
        return location;
    }

    @Override
    public UserList getTopLikers() {
        return this.topLikers;
    }


    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public int getLikeCount() {
        return this.likes.getCount();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTypeName() {
            return typeName;
        }
    }

}
