/*
 * Turns a slideshow JSON object into a positioned tile holding title, description, cover, slides,
 * an optional user and a position that defaults to 0. The cover and slide list are always created
 * from their arrays, and the user only when a "user" object exists. The "id" is checked after
 * those are built, so a missing id still ends in NullPointerException.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Slideshow extends BaseTile<Slideshow> {
    private final String description;
    private final Cover2 cover;
    private final SlideList slides;
    private final String title;
    private final int position;
    private final User user;

    static {
        new Slideshow.Companion();
    }

    public final String getDescription() {
        return this.description;
    }

    public final Cover2 getCover() {
        return this.cover;
    }

    public final SlideList getSlides() {
        return this.slides;
    }


    public final int getSlideCount() {
        return this.slides.size();
    }

    public final String getTitle() {
        return this.title;
    }

    public final User getUser() {
        return this.user;
    }


    /**
     * True only when the cover holds at least one item.
     */
    public final boolean hasCover() {
        Cover2 cover = this.cover;
        return cover != null && cover.getItems().size() > 0;
    }

    @Override
    public int getPosition() {
        return this.position;
    }



    public Slideshow(JSONObject json) {
        super(json.toString());
        this.title = JsonHelper.INSTANCE.optString(json, "title", "");
        this.description = JsonHelper.INSTANCE.optString(json, "description", "");
        JSONArray coverItems = JsonHelper.INSTANCE.getJsonArray(json, "cover");
        this.cover = new Cover2(coverItems);
        // The user is null when the JSON has no "user" object.
        this.user = JsonHelper.INSTANCE.getJsonObject(json, "user") == null ? (User)null : new User(JsonHelper.INSTANCE.getJsonObject(json, "user"));
        this.slides = new SlideList(JsonHelper.INSTANCE.getJsonArray(json, "slides"));
        if (JsonHelper.INSTANCE.getString2(json, "id") == null) {
            throw new NullPointerException();
        }

        JsonHelper.INSTANCE.getEpochDate(json, "time");

        this.position = JsonHelper.INSTANCE.optInt(json,"position", 0);
    }

    public static final class Companion {
        private Companion(){}
    }
}
