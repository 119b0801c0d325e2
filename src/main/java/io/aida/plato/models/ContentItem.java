/*
 * Parses one content entry and uses its kind to decide which single payload to build:
 * presentation, assessment or survey. At most one of the three payload fields is set. Any other
 * kind leaves all three null and marks the item invalid, and ContentItemList then drops it.
 * Position defaults to 0 when absent.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ContentItem extends BaseTile<ContentItem> {

    private final int position;

    private final String kind;

    private Presentation presentation;

    private Assessment assessment;

    private Survey2 survey;

    /**
     * False only when the constructor met a kind it does not recognise.
     */
    private boolean valid;

    public final Survey2 getSurvey() {
        return this.survey;
    }

    /**
     * This and isPresentation/isSurvey compare kind exactly, while the constructor matches
     * case-insensitively. A kind of "Assessment" therefore fills assessment, yet this returns
     * false.
     */
    public final boolean isAssessment() {
        return Intrinsics.areEqual((Object) this.kind, (Object) "assessment");
    }

    public final boolean isValid() {
        return this.valid;
    }

    public final boolean isPresentation() {
        return Intrinsics.areEqual((Object) this.kind, (Object) "presentation");
    }

    public final boolean isSurvey() {
        return Intrinsics.areEqual((Object) this.kind, (Object) "survey");
    }

    public final Assessment getAssessment() {
        return this.assessment;
    }

    public final Presentation getPresentation() {
        return this.presentation;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    public ContentItem(JSONObject json) {
        super(json.toString());
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        this.valid = true;
        JsonHelper.INSTANCE.getString2(json, "id");
        this.kind = JsonHelper.INSTANCE.optString(json, "kind", "");
        // Case-insensitive match. A missing nested object passes an empty JSONObject to the
        // payload constructor rather than null.
        if (StringsKt.equals(this.kind, "presentation", true)) {
            this.presentation = new Presentation(JsonHelper.INSTANCE.optJsonObject(json, "presentation", new JSONObject()));
        } else if (StringsKt.equals(this.kind, "assessment", true)) {
            this.assessment = new Assessment(JsonHelper.INSTANCE.optJsonObject(json, "assessment", new JSONObject()));
        } else if (StringsKt.equals(this.kind, "survey", true)) {
            this.survey = new Survey2(JsonHelper.INSTANCE.optJsonObject(json, "survey", new JSONObject()));
        } else {
            this.valid = false;
        }
    }
}
