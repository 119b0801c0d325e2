/*
 * Reads one answer option from JSON: its text, whether it is correct, the points it carries, an
 * image URL and a required id.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class Section2 extends JsonModel {
    private final int points;
    private final String option;
    private final boolean correctAnswer;
    private final String id;
    private final String imageUrl;

    public final boolean isCorrectAnswer() {
        return correctAnswer;
    }

    public final String getId() {
        return id;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the same value as getOption.
     */
    public final String getText() {
        return getOption();
    }

    public final String getOption() {
        return option;
    }

    public final int getPoints() {
        return points;
    }

    public Section2(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        // The option text and image URL can be null. The correct flag defaults to false and points
        // default to 0.
        option = JsonHelper.INSTANCE.getString2(jsonObject, "option");
        correctAnswer = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_correct_answer", false);
        points = JsonHelper.INSTANCE.optInt(jsonObject, "points", 0);
        int position = JsonHelper.INSTANCE.optInt(jsonObject, "position", 0);
        imageUrl = JsonHelper.INSTANCE.getString2(jsonObject, "image_url");
        String string2 = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        // A missing "id" throws a NullPointerException, so every constructed option has an id.
        if (string2 == null) {
            Intrinsics.throwNpe();
        }
        id = string2;
    }
}
