/*
 * Reads a slide tile from JSON: title, description, subtext, image URL, video id, position and a
 * nullable slide type. The type checks compare slideType with 1 or 0, and both are false when the
 * type is absent. The "id" key is required even though its value is not stored.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Slide2 extends BaseTile<Slide2> {

    private final String title;
    private final String subtext;
    private final String description;
    /**
     * Boxed so a missing "slide_type" stays null, distinct from type 0.
     */
    private final Integer slideType;
    private final String imageUrl;
    private final String videoId;
    private final int position;

    static {
        new Companion(null);
    }

    public final String getVideoId() {
        return videoId;
    }

    public final boolean isSlideTypeOne() {
        // The null test comes first because the subtraction unboxes slideType. For slideType 1
        // this gives 1 - 1 = 0, which is true.
        boolean isTypeOne = this.slideType != null && this.slideType - 1 == 0;
        return isTypeOne;
    }

    public final boolean isSlideTypeZero() {
        boolean isTypeZero = this.slideType != null && this.slideType == 0;
        return isTypeZero;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getDescription() {
        // Never null, because a missing "description" falls back to the empty default.
        return this.description;
    }

    public final String getSubtext() {
        return this.subtext;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    public Slide2(@NotNull JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkExpressionValueIsNotNull(json.toString(), "json.toString()");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;

        // Title and description fall back to the empty default. Position falls back to 0.
        this.title = jsonHelper.optString(json, "title", "");
        jsonHelper.getEpochDate(json,"time");
        this.position = jsonHelper.optInt(json, "position", 0);
        this.description = jsonHelper.optString(json, "description", "");
        this.slideType = jsonHelper.getIntOrNull(json, "slide_type");
        this.imageUrl = jsonHelper.getString2(json,"image_url");
        jsonHelper.getString2(json,"video_url");
        String id = jsonHelper.getString2(json, "id");
        // A missing "id" aborts construction with a NullPointerException, even though the value is
        // then discarded.
        if (id == null) {
            Intrinsics.throwNpe();
        }

        // Video id and subtext are optional and may be null.
        this.videoId = jsonHelper.getString2(json, "video_id");
        this.subtext = jsonHelper.getString2(json, "subtext");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
