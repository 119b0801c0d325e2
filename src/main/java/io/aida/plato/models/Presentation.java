/*
 * Builds a presentation tile from JSON: identity, creation time, like and comment counts, and an
 * optional slideshow and local notification. The constructor fills every field once; the getters
 * and ItemSource overrides only read them. The type name lives in a static field set by the class
 * initializer and is reachable through several static accessors and the Companion instance.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Presentation extends BaseTile<Presentation> implements ItemSource {

    @Override
    public UserList getUsers() {
        return new UserList();
    }

    @Override
    public String getIdentity() {
        return this.identity;
    }

    @Override
    public int getKind() {
        return 0;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    private final ActivityItem localNotification;
    private final Date createdAt;
    private final String identity;
    private final Likes likes;
    private final Slideshow slideshow;

    private final int commentCount;

    public Presentation(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkExpressionValueIsNotNull(json.toString(), "json.toString()");

        // A missing identity becomes an empty string rather than null.
        identity = JsonHelper.INSTANCE.optString(json, "identity", "");
        createdAt = JsonHelper.INSTANCE.getEpochDate(json, "time");
        String str = "count";
        String str2 = "likes";
        // When likes is absent, a default object with count 0 is passed to Likes, so getLikeCount
        // gives 0 instead of failing.
        JsonObjectBuilder likesDefault = new JsonObjectBuilder();
        likesDefault.putInt(str, 0);
        JSONObject optJsonObject = JsonHelper.INSTANCE.optJsonObject(json, str2, likesDefault.getJson());
        likes = new Likes(optJsonObject);

        JsonObjectBuilder commentsDefault = new JsonObjectBuilder();
        commentsDefault.putInt(str, 0);
        // The comment count is read from comments.count; a missing comments object and a missing
        // count both give 0.
        optJsonObject = JsonHelper.INSTANCE.optJsonObject(json, "comments", commentsDefault.getJson());
        commentCount = JsonHelper.INSTANCE.optInt(optJsonObject, str, 0);


        // slideshow and localNotification stay null when their keys are absent, so callers must
        // check before use.
        slideshow = (JsonHelper.INSTANCE.getJsonObject(json, "slideshow") == null)
                ? null : new Slideshow(JsonHelper.INSTANCE.getJsonObject(json, "slideshow"));
        localNotification = (JsonHelper.INSTANCE.getJsonObject(json, "local_notification") == null)
                ? null : new ActivityItem(JsonHelper.INSTANCE.getJsonObject(json, "local_notification"));
    }


    @Override
    public int getCommentCount() {
        return commentCount;
    }

    public final ActivityItem getLocalNotification() {
        return localNotification;
    }

    @Override
    public int getLikeCount() {
        return likes.getCount();
    }

    public final Slideshow getSlideshow() {
        return slideshow;
    }

    /**
     * Gives callers that go through the static Companion instance the same type name as the static
     * accessors.
     */
    public static final class Companion {
        private Companion() {}

        public final String getTypeName() {
            return Presentation.typeName;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static String typeName;

    public static String typeName() {
        return typeName;
    }
    public static final Companion Companion;

    public static String getTypeName() {
        return typeName;
    }

    public static String getType() {
        return typeName;
    }

    public static String presentationType() {
        return typeName;
    }

    // The number of likes
    public final int getLikes() {
        return getLikeCount();
    }

    static {
        // The type name is set before Companion is created, so every accessor returns
        // "Presentation" once the class is loaded.
        typeName = "Presentation";
        Companion = new Companion(null);
        typeName = "Presentation";
    }
}
