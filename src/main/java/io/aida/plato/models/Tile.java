/*
 * Reads a tile with a required id, an optional title and an optional image URL. Its order value is
 * always zero.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class Tile extends BaseTile<Tile> {
    private final String id;
    private final String imageUrl;
    private final String title;

    static {
        // Creates a Companion when the class is initialized; the instance is not stored anywhere.
        new Companion(null);
    }

    public final String getId() {
        return id;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public int getOrder() {
        // Every Tile reports 0, so any ordering by getOrder leaves all tiles tied.
        return 0;
    }

    public Tile(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        String string2 = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        // A missing "id" throws a NullPointerException; the title and image URL can stay null.
        if (string2 == null) {
            Intrinsics.throwNpe();
        }
        id = string2;
        title = JsonHelper.INSTANCE.getString2(jsonObject, "title");
        imageUrl = JsonHelper.INSTANCE.getString2(jsonObject, "image_url");
    }

    /**
     * Has no members of its own. The public constructor takes a DefaultConstructorMarker and only
     * chains to the private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
