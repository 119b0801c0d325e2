/*
 * Reads a title and a color string from a JSON object and keeps the full JSON text in the
 * JsonModel base.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ColoredTitle extends JsonModel {

    private final String title;
    private final String color;

    public ColoredTitle(JSONObject jsonObject) {
        // super gets the JSON text before the null check runs, so a null object fails in toString
        // with a plain NullPointerException.
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        this.title = JsonHelper.INSTANCE.getString2(jsonObject, "title");
        JsonHelper.INSTANCE.getString2(jsonObject, "id");

        this.color = JsonHelper.INSTANCE.getString2(jsonObject, "color");
    }

    public final String getTitle() {
        return title;
    }

    public final String getColor() {
        return color;
    }
}
