/*
 * Parses one media entry from JSON into a title, image, video and audio links, an id, a position,
 * a creation time from "time", and an optional nested Document. As a BaseTile, it reports its
 * position and orders by it, so sorting puts lower positions first.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.Date;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class Media extends BaseTile<Media> {
    private final String title;
    private final String imageUrl;
    private final String videoId;
    private final String videoUrl;
    private final String audioUrl;
    private final String id;
    private final int position;
    private final Date createdAt;
    private final Document document;

    public final String getVideoId() {
        return this.videoId;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    // The audio a gallery plays
    public final String getUrl() {
        return getAudioUrl();
    }

    public final String getAudioUrl() {
        return this.audioUrl;
    }

    public final Document getDocument() {
        return this.document;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    @Override
    public int compareTo(Media another) {
        Intrinsics.checkParameterIsNotNull(another, "another");
        // Returns the difference of the positions. For example, 2 against 5 gives -3, so lower
        // positions come first, and equal positions give 0.
        return this.getPosition() - another.getPosition();
    }

    public Media(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String value = jsonObject.toString();
        Intrinsics.checkExpressionValueIsNotNull(value, "jsonObject.toString()");
        // A missing title, image_url, video_id or video_url key falls back to the empty string
        // passed as the default.
        this.title = JsonHelper.INSTANCE.optString(jsonObject, "title", "");
        JsonHelper.INSTANCE.getString2(jsonObject, "description");
        JsonHelper.INSTANCE.optInt(jsonObject, "kind", 0);
        this.imageUrl = JsonHelper.INSTANCE.optString(jsonObject, "image_url", "");
        this.videoId = JsonHelper.INSTANCE.optString(jsonObject, "video_id", "");
        this.videoUrl = JsonHelper.INSTANCE.optString(jsonObject, "video_url", "");
        // Unlike the other string fields, a missing audio_url falls back to a fixed sample clip
        // rather than an empty string.
        this.audioUrl = JsonHelper.INSTANCE.optString(jsonObject, "audio_url", "https://static.example/statics/sample.mp3");
        // The id is required: a null from getString2 throws NullPointerException.
        value = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        if(value == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        this.id = value;
        this.position = JsonHelper.INSTANCE.optInt(jsonObject, "position", 0);
        this.createdAt = JsonHelper.INSTANCE.getDate(jsonObject, "time");
        Object document;
        // A missing or null "document" leaves document null. Otherwise the object is fetched again
        // and wrapped in a Document, so callers of getDocument must handle null.
        if(JsonHelper.INSTANCE.getJsonObject(jsonObject, "document") == null) {
            document = null;
        } else {
            JSONObject object = JsonHelper.INSTANCE.getJsonObject(jsonObject, "document");
            if(object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            document = new Document(object);
        }

        this.document = (Document)document;
    }
}
