/*
 * Builds a content tile from a JSON object, handing the raw JSON text to the tile superclass and
 * keeping its title, content and position as immutable fields.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class ContentCard extends BaseTile<ContentCard> {

    private final String title;
    private final String content;
    private final int position;

    public ContentCard(JSONObject json) {
        super(json.toString());
        title = JsonHelper.INSTANCE.getString2(json, "title");
        content = JsonHelper.INSTANCE.getString2(json, "content");
        // A missing "position" key gives 0, so unpositioned cards share the lowest slot in
        // whatever ordering the tile base class applies.
        position = JsonHelper.INSTANCE.optInt(json, "position", 0);
    }

    public final String getTitle() {
        return title;
    }

    public final String getContent() {
        return content;
    }

    /**
     * Feeds the parsed position to the BaseTile contract.
     */
    @Override
    public int getPosition() {
        return position;
    }
}
