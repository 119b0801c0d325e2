/*
 * Base for models that keep their source JSON text. Equality and hashing use only that text, so
 * two models built from identical JSON strings are equal even when they are different subclasses.
 */
package io.aida.plato.models;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.StringUtils;

public class JsonModel implements Serializable {
    private final String json;

    /**
     * The no-argument constructor leaves json empty, so toString on such an instance throws.
     */
    protected JsonModel() {
        this.json = "";
    }

    public JsonModel(String json) {
        // Null is rejected at once; an empty string is accepted but makes toString throw later.
        if (json == null) {
            throw new RuntimeException("Json cannot be null");
        }
        this.json = json;
    }

    @Override
    public String toString() {
        if (StringUtils.isEmpty(json)) {
            throw new RuntimeException("Json Representation not found, construct properly da!");
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JsonModel)) return false;

        JsonModel model = (JsonModel) o;

        return Intrinsics.areEqual(json, model.json);

    }

    protected final String getJson() {
        return json;
    }

    @Override
    public int hashCode() {
        return Objects.hash(json);
    }
}
