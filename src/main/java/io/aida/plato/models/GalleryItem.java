/*
 * Reads one gallery tile from JSON: a title, a kind code, a cover, the media entries and a
 * position reported to the tile parent. getItemsFrom and indexOfItem locate a chosen media entry
 * among those entries.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class GalleryItem extends BaseTile<GalleryItem> {
    private final String id;
    @NotNull
    private final Cover2 cover;
    @Nullable
    private final String title;
    @NotNull
    private final SessionList2 galleryItems;
    private final int kind;
    private final int position;


    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int indexOfItem(@NotNull Media galleryItem) {
        int size = this.galleryItems.size();

        // Compares with Intrinsics.areEqual, which uses equals, and returns the first matching
        // index.
        for(int index = 0; index < size; ++index) {
            if (Intrinsics.areEqual(this.galleryItems.get(index), galleryItem)) {
                return index;
            }
        }

        return 0;
    }

    @NotNull
    public final SessionList2 getItemsFrom(@NotNull Media galleryItem) {
        SessionList2 items = new SessionList2();

        // Keeps entries whose position is at least the given one's, preserving list order; the
        // given entry need not be in the list. For example, positions 1, 3, 2 checked against
        // position 2 yield the entries at 3 and 2.
        for (Media item : this.galleryItems) {
            if (item.getPosition() >= galleryItem.getPosition()) {
                items.add(item);
            }
        }

        return items;
    }

    @Nullable
    public final String getId() { return this.id; }
    @NotNull
    public final Cover2 getCover() {
        return this.cover;
    }

    @NotNull
    public final SessionList2 getGalleryItems() {
        return this.galleryItems;
    }

    public final SessionList2 getItems() {
        return getGalleryItems();
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    public GalleryItem(@NotNull JSONObject json) {
        super(json.toString());


        this.title = JsonHelper.INSTANCE.getString(json, "title");
        // kind and position default to 0, and title and id may be null when absent.
        this.kind = JsonHelper.INSTANCE.optInt(json, "kind", 0);
        this.cover = new Cover2(JsonHelper.INSTANCE.getJsonArray(json, "cover"));
        this.galleryItems = new SessionList2(JsonHelper.INSTANCE.getJsonArray(json, "gallery_items"));
        this.id = JsonHelper.INSTANCE.getString(json, "id");
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);

    }

}
