/*
 * Builds a post from its JSON in one pass in the constructor, substituting defaults for most
 * absent fields so most getters need no null checks. Several getters are aliases that serve the
 * interfaces it implements: getMessage gives the text, getAuthor the poster's name, getDate and
 * getTime the creation time, and getType the item type. Equality needs the same id and the same
 * toString(), while the hash uses only the id. compareTo orders by time for the timeline. The
 * static type name "Post" is exposed through a constant, four static methods and the Companion,
 * and Post2 reuses it.
 */
package io.aida.plato.models;

import com.thoughtworks.live2018.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// A post of a timeline or a forum: text, title, image or video, the poster, likes, comments and votes
public class Post extends JsonModel implements ItemSource, Labeled {

    /**
     * The one source of the type name. The constants, the static methods and the Companion below
     * all read it.
     */
    private static String typeName = "Post";

    public static final String type = typeName;

    public static final Companion Companion = new Companion(null);

    private final String id;
    private final String identity;
    private final String featureId;
    private final String title;
    private final String text;
    private final String topDescription;
    private final String imageUrl;
    private final String videoUrl;
    private final User user;
    private final Date createdAt;
    private final Likes likes;
    private final int commentCount;
    private final int upvotes;
    private final UserList topLikers;
    private final UserList topCommenters;

    public Post(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // A missing id becomes "", which keeps hashCode() and getLabel() from receiving null
        // through this default.
        this.id = JsonHelper.INSTANCE.optString(json, "id", "");
        // When identity is absent it falls back to the id just read, which is why this line must
        // come after the one above.
        this.identity = JsonHelper.INSTANCE.optString(json, "identity", this.id);
        // Unlike the optString reads, getString gives no default here, so featureId, imageUrl and
        // videoUrl are not given "" when absent.
        this.featureId = JsonHelper.INSTANCE.getString(json, "feature_id");
        this.title = JsonHelper.INSTANCE.optString(json, "title", "");
        this.text = JsonHelper.INSTANCE.optString(json, "text", "");
        this.topDescription = JsonHelper.INSTANCE.optString(json, "top_description", "");
        this.imageUrl = JsonHelper.INSTANCE.getString(json, "image_url");
        this.videoUrl = JsonHelper.INSTANCE.getString(json, "video_url");
        // A missing user is built from an empty object, so getUser() and getSourceName() always
        // have a User to call.
        this.user = new User(JsonHelper.INSTANCE.optJsonObject(json, "user", new JSONObject()));
        this.createdAt = JsonHelper.INSTANCE.getEpochDate(json, "time");
        this.likes = new Likes(JsonHelper.INSTANCE.optJsonObject(json, "likes", new JsonObjectBuilder().putInt("count", 0).getJson()));
        // The comment count sits nested as comments.count. When comments is absent, the
        // {"count":0} default gives 0, and a comments object with no count also gives 0.
        this.commentCount = JsonHelper.INSTANCE.optInt(JsonHelper.INSTANCE.optJsonObject(json, "comments", new JsonObjectBuilder().putInt("count", 0).getJson()), "count", 0);
        this.upvotes = JsonHelper.INSTANCE.optInt(json, "up_votes", 0);
        // The top likers and commenters come from arrays read with getJsonArray, each wrapped in a
        // UserList.
        this.topLikers = new UserList(JsonHelper.INSTANCE.getJsonArray(json, "top_likers"));
        this.topCommenters = new UserList(JsonHelper.INSTANCE.getJsonArray(json, "top_commenters"));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    public final String getFeatureId() {
        return featureId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public final String getMessage() {
        return getText();
    }

    public final String getTopDescription() {
        return topDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final User getUser() {
        return user;
    }

    // The poster's name, shown as the source of the post
    public final String getSourceName() {
        return user.getFullName();
    }

    public String getAuthor() {
        return getSourceName();
    }

    // The poster is the source, as with a comment
    public Integer getImageResId() {
        // Every post returns the same default profile drawable, whatever the poster.
        return R.drawable.profile_default;
    }

    public Date getTime() {
        return createdAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public final Date getDate() {
        return createdAt;
    }

    public String getItemType() {
        return typeName;
    }

    public String getType() {
        return getItemType();
    }

    @Override
    public String getLabel() {
        // The label is the id, so two posts with the same id have the same label.
        return getId();
    }

    // The type name that events about this post carry
    public final String getPostId() {
        return getType();
    }

    @Override
    public UserList getTopLikers() {
        return topLikers;
    }

    public final UserList getTopCommenters() {
        return topCommenters;
    }

    @Override
    public int getLikeCount() {
        return likes.getCount();
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    public final int getUpvotes() {
        return upvotes;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Post) {
            // Two posts are equal only when their ids match and their toString() results also
            // match. A post with the same id but different content is therefore not equal.
            return Intrinsics.areEqual(getId(), ((Post) other).getId()) && Intrinsics.areEqual(toString(), other.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal posts share an id, so hashing only the id stays consistent with equals().
        return id.hashCode();
    }

    // Newest first (Post2 is a TimelineItem)
    public int compareTo(TimelineItem other) {
        // Equal times, or both null, give 0 and keep the order.
        if (Intrinsics.areEqual(getTime(), other.getTime())) {
            return 0;
        }
        // If this post is older it returns 1 and sorts after the other. For example, this at 9:00
        // and the other at 10:00 gives 1, so the 10:00 post comes first.
        return getTime().before(other.getTime()) ? 1 : -1;
    }

    /**
     * typeName(), getTypeName(), getPostType() and postType() all return the same "Post".
     */
    public static String typeName() {
        return typeName;
    }

    public static String getTypeName() {
        return typeName;
    }

    public static String getPostType() {
        return typeName;
    }

    public static String postType() {
        return typeName;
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
