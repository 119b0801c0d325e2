/*
 * Answers the on/off feature switches for an event calendar by reading fixed keys from a
 * FeatureConfig. Each getter passes its key and a default value to getBoolean. The default is true
 * for every key except "show_rsvps", which defaults to false. A null config is replaced by a
 * FeatureConfig built from an empty JSONObject, so the getters always have a config to read. No
 * method changes the stored config after construction.
 */
package io.aida.plato.activities.event_calendars;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class EventFeatureFlags {
    /**
     * Only the constructor assigns this field, and never to null, so the null checks in the
     * getters cannot trigger.
     */
    private FeatureConfig settings;

    public EventFeatureFlags(FeatureConfig config) {
        super();
        // For example, new EventFeatureFlags(null) reads every key from an empty JSON object, so
        // lookups are made against a config that has no keys set.
        if (config == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = config;
        }

    }

    public final boolean areQuestionsAllowed() {
        FeatureConfig current = this.settings;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // The second argument of each getBoolean call is that key's default; here it is true.
            return current.getBoolean("allow_questions", true);
        }
    }

    public final boolean areRatingsAllowed() {
        FeatureConfig current = this.settings;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return current.getBoolean("allow_ratings", true);
        }
    }

    public final boolean isRsvpAllowed() {
        FeatureConfig current = this.settings;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return current.getBoolean("allow_rsvp", true);
        }
    }

    public final boolean showRsvps() {
        FeatureConfig current = this.settings;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // This is the only switch whose default is false, so RSVP lists stay hidden unless the
            // config enables them.
            return current.getBoolean("show_rsvps", false);
        }
    }

    public final boolean showSpeakers() {
        FeatureConfig current = this.settings;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return current.getBoolean("show_speakers", true);
        }
    }

    public final boolean showTime() {
        FeatureConfig current = this.settings;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return current.getBoolean("show_time", true);
        }
    }

    public final boolean areNotesAllowed() {
        FeatureConfig current = this.settings;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return current.getBoolean("allow_notes", true);
        }
    }


}
