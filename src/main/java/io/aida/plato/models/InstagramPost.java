/*
 * Parses one Instagram post from JSON into a timeline entry that can also act as an item source.
 * The constructor requires identity, id and user and fails on a null for any of them. Like and
 * comment counts default to 0 when their blocks are absent. Timeline ordering uses the post time,
 * newest first. Equality compares the text forms of two posts.
 */
package io.aida.plato.models;

import com.thoughtworks.live2018.R;

import java.util.Date;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class InstagramPost extends JsonModel implements TimelineItem, ItemSource {
    private final String text;
    private final String imageUrl;
    private final String featureSelectionId;
    private final String tagId;
    private final String identity;
    private final String id;
    private final String socialId;
    private final String user;
    private final Boolean isPublished;
    private final String userImageUrl;
    private final Date createdAt;
    private final int commentCount;
    private final Likes likes;

    /**
     * The source name is fixed as "instagram". It serves as the constant, the item type and the
     * companion's value.
     */
    private static String sourceName = "instagram";

    public static final String SOURCE = sourceName;

    public static String typeName() {
        return sourceName;
    }

    public static String getEventType() {
        return sourceName;
    }

    public static final Companion Companion = new Companion(null);

    public final String getSocialId() {
        return this.socialId;
    }

    public final String getTagId() {
        return tagId;
    }

    public final String getUserImageUrl() {
        return userImageUrl;
    }

    /**
     * Returns the inverse of the published flag. The constructor always sets that flag, defaulting
     * to false, so a post with no "is_published" counts as unpublished.
     */
    public final boolean isUnpublished() {
        Boolean published = this.isPublished;
        if (published != null) {
            return !published;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public String getAuthor() {
        return this.user;
    }

    @Override
    public Date getTime() {
        return this.createdAt;
    }

    @Override
    public Integer getIconResId() {
        // Every post shows the default profile drawable as its icon.
        return R.drawable.profile_default;
    }

    @Override
    public String getItemType() {
        return sourceName;
    }

    @Override
    public Date getDisplayDate() {
        return this.getTime();
    }

    @Override
    public boolean equals(Object em) {
        // Two posts are equal when their toString output matches. Any other type is never equal.
        if (em instanceof InstagramPost) {
            return Intrinsics.areEqual(this.toString(), em.toString());
        } else {
            return false;
        }
    }


    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public String getIdentity() {
        return this.identity;
    }

    @Override
    public UserList getTopLikers() {
        // Returns a new empty list on each call, since posts carry no top-liker data.
        return new UserList();
    }

    @Override
    public int getCommentCount() {
        return this.commentCount;
    }

    @Override
    public int getLikeCount() {
        return likes.getCount();
    }

    public final void markAsRead() {
    }

    public final void markAsUnread() {
    }

    /**
     * Full JSON text goes to the base model first. The required fields are then checked in a fixed
     * order: identity, id, user.
     */
    public InstagramPost(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.text = JsonHelper.INSTANCE.getString(jsonObject, "text");
        this.imageUrl = JsonHelper.INSTANCE.getString(jsonObject, "image_url");
        this.featureSelectionId = JsonHelper.INSTANCE.getString(jsonObject, "feature_selection_id");
        this.tagId = JsonHelper.INSTANCE.getString(jsonObject, "tag_id");

        String value = JsonHelper.INSTANCE.getString(jsonObject, "identity");
        if (value != null) {
            this.identity = value;
            value = JsonHelper.INSTANCE.getString(jsonObject, "id");
            if (value != null) {
                this.id = value;
                this.socialId = JsonHelper.INSTANCE.getString(jsonObject, "social_id");
                value = JsonHelper.INSTANCE.getString(jsonObject, "user");
                if (value != null) {
                    this.user = value;
                    // A missing "is_published" is stored as false, never null.
                    this.isPublished = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_published", false);
                    this.userImageUrl = JsonHelper.INSTANCE.getString(jsonObject, "user_image_url");

                    JSONObject likesJson = JsonHelper.INSTANCE.optJsonObject(jsonObject, "likes", new JsonObjectBuilder().putInt("count", 0).getJson());
                    likes = new Likes(likesJson);

                    this.createdAt = JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");

                    JSONObject commentsJson = JsonHelper.INSTANCE.optJsonObject(jsonObject, "comments", new JsonObjectBuilder().putInt("count", 0).getJson());
                    // Reads the comment count, with 0 when "comments" or its "count" is absent.
                    this.commentCount = JsonHelper.INSTANCE.optInt(commentsJson, "count", 0);

                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }

    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final Boolean getIsPublished() {
        return this.isPublished;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getSourceName() {
            return sourceName;
        }

    }

    @Override
    public int compareTo(TimelineItem other) {
        // Equal times give 0. Otherwise an earlier post sorts after a later one, so a 09:00 post
        // against a 10:00 post yields 1 and the newer comes first.
        if (Intrinsics.areEqual(this.getTime(), other.getTime())) {
            return 0;
        } else {
            return this.getTime().before(other.getTime()) ? 1 : -1;
        }
    }

}
