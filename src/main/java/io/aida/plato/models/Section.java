/*
 * Reads a section JSON object and its nested subsections; the caller's belongsTo value decides
 * which array holds the children. The title is required, content defaults to "" and position
 * defaults to 0.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class Section extends BaseTile<Section> {

    private final String belongsTo;

    private final String title;
    private final String content;
    private final int position;

    private final SectionList4 subsections;

    public final SectionList4 getSubsections() {
        return this.subsections;
    }

    /**
     * True only when at least one subsection was parsed.
     */
    public final boolean hasSubsections() {
        return this.subsections.size() > 0;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getBelongsTo() {
        return this.belongsTo;
    }

    public final String getContent() {
        return this.content;
    }

    @Override
    public int getPosition() {
        return this.position;
    }


    public Section(JSONObject json, String belongsTo) {
        super(json.toString());

        this.belongsTo = belongsTo;
        String sectionTitle = JsonHelper.INSTANCE.getString2(json, "title");
        if (sectionTitle == null) {
            throw new NullPointerException();
        }

        this.title = sectionTitle;
        this.content = JsonHelper.INSTANCE.optString(json, "content", "");
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        // The key is built from belongsTo, so for example "guide" reads the "guide_sections"
        // array.
        this.subsections = new SectionList4(JsonHelper.INSTANCE.getJsonArray(json, belongsTo + "_sections"));
    }
}
