/*
 * Parses a topic from JSON and keeps only its title. Its compareTo returns 0 for any pair.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONObject;

public final class Topic extends JsonModel implements Comparable<Topic> {

    private final String title;

    static {
        // Creates a companion instance once, when the class loads. It is not stored.
        new Companion(null);
    }

    public Topic(JSONObject json) {
        super(json.toString());

        this.title = JsonHelper.INSTANCE.getString(json, "title");

        JsonHelper.INSTANCE.getString(json, "id");

    }

    public final String getTitle() {
        return title;
    }

    @Override
    public int compareTo(Topic another) {
        // Every two topics compare as equal in order.
        return 0;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
