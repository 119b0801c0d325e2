/*
 * Builds a read-only tweet from its JSON: the constructor reads every field once, filling in
 * defaults where keys are missing, and the getters then return those values. The same object
 * serves as a timeline entry, which compareTo orders newest first, and as a likable source whose
 * type is the shared static source name. Equality and hashing both go by the model's string form,
 * so they stay consistent with each other.
 */
package io.aida.plato.models;

import com.thoughtworks.live2018.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// A tweet of a social feed (items with source "twitter"); the twin of InstagramPost
public final class Article extends JsonModel implements TimelineItem, ItemSource {
    /**
     * These fields are set only in the constructor and never reassigned; the getters and the
     * TimelineItem and ItemSource overrides just return them.
     */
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
     * The single source name, "twitter", which getItemType, typeName, getEventType and the
     * companion all return; SOURCE copies it when the class loads.
     */
    private static String sourceName = "twitter";

    public static final String SOURCE = sourceName;

    public static final Companion Companion = new Companion(null);

    public Article(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        this.text = JsonHelper.INSTANCE.getString(jsonObject, "text");
        this.imageUrl = JsonHelper.INSTANCE.getString(jsonObject, "image_url");
        this.featureSelectionId = JsonHelper.INSTANCE.getString(jsonObject, "feature_selection_id");
        this.tagId = JsonHelper.INSTANCE.getString(jsonObject, "tag_id");
        // A missing "id" becomes the empty string, and a missing "identity" falls back to that id,
        // so the two match unless the JSON gives an identity of its own.
        this.id = JsonHelper.INSTANCE.optString(jsonObject, "id", "");
        this.identity = JsonHelper.INSTANCE.optString(jsonObject, "identity", this.id);
        this.socialId = JsonHelper.INSTANCE.getString(jsonObject, "social_id");
        this.user = JsonHelper.INSTANCE.optString(jsonObject, "user", "");
        // A missing "is_published" reads as false, so isUnpublished is then true.
        this.isPublished = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_published", false);
        this.userImageUrl = JsonHelper.INSTANCE.getString(jsonObject, "user_image_url");
        // With no "likes" object, Likes is built from {"count": 0}, so getLikeCount gives 0
        // instead of failing.
        this.likes = new Likes(JsonHelper.INSTANCE.optJsonObject(jsonObject, "likes", new JsonObjectBuilder().putInt("count", 0).getJson()));
        this.createdAt = JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");
        // The comment count is the "count" inside the "comments" object; a missing object or a
        // missing count both give 0.
        this.commentCount = JsonHelper.INSTANCE.optInt(JsonHelper.INSTANCE.optJsonObject(jsonObject, "comments", new JsonObjectBuilder().putInt("count", 0).getJson()), "count", 0);
    }

    public final String getSocialId() {
        return socialId;
    }

    public final String getTagId() {
        return tagId;
    }

    public final String getUserImageUrl() {
        return userImageUrl;
    }

    public final String getFeatureSelectionId() {
        return featureSelectionId;
    }

    public final Boolean getIsPublished() {
        return isPublished;
    }

    public final boolean isUnpublished() {
        return !isPublished;
    }

    @Override
    public String getAuthor() {
        return user;
    }

    @Override
    public Date getTime() {
        return createdAt;
    }

    @Override
    public Integer getIconResId() {
        return R.drawable.profile_default;
    }

    @Override
    public String getItemType() {
        return sourceName;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public int getLikeCount() {
        return likes.getCount();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Article) {
            // Two tweets are equal when their string forms match, which keeps equals in step with
            // hashCode below.
            return Intrinsics.areEqual(this.toString(), other.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(TimelineItem other) {
        if (Intrinsics.areEqual(this.getTime(), other.getTime())) {
            return 0;
        }
        // Later times sort first: if this tweet is older than the other it returns 1 and goes
        // after it, so a timeline sorted with this runs newest first, and equal times give 0.
        return this.getTime().before(other.getTime()) ? 1 : -1;
    }

    public static String typeName() {
        return sourceName;
    }

    // The type that events about a tweet carry
    public static String getEventType() {
        return sourceName;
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
}
