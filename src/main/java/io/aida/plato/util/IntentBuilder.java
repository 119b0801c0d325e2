/*
 * Collects extras for an Intent in a private Bundle through chained put calls, and copies them
 * into the Intent only when apply or build runs. Nothing reaches the Intent before that, and
 * values added after apply need another apply. The level is stored as JSON under the key level
 * through BundleLevelKt. The short methods at the end are aliases for the typed puts and
 * withLevel.
 */
package io.aida.plato.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import io.aida.plato.OrganisationLevel;

import kotlin.jvm.internal.Intrinsics;

public final class IntentBuilder {
    private final Intent intent;
    private final Bundle extras;

    public IntentBuilder(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        this.intent = intent;
        this.extras = new Bundle();
    }

    public final IntentBuilder withLevel(OrganisationLevel level) {
        Intrinsics.checkParameterIsNotNull(level, "level");
        BundleLevelKt.putLevel(this.extras, level);
        return this;
    }

    public final IntentBuilder putParcelable(String key, Parcelable value) {
        this.extras.putParcelable(key, value);
        return this;
    }

    public final IntentBuilder putString(String key, String value) {
        this.extras.putString(key, value);
        return this;
    }

    public final IntentBuilder putBoolean(String key, boolean value) {
        this.extras.putBoolean(key, value);
        return this;
    }

    public final IntentBuilder putStringArray(String key, String[] value) {
        // Only the array is null-checked; the other puts accept null values, as the Bundle does.
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.extras.putStringArray(key, value);
        return this;
    }

    public final IntentBuilder putInt(String key, int value) {
        this.extras.putInt(key, value);
        return this;
    }

    public final IntentBuilder putSerializable(String key, Serializable value) {
        this.extras.putSerializable(key, value);
        return this;
    }

    public final void apply() {
        // putExtras merges into the Intent's existing extras, so a key set here replaces the same
        // key already on the Intent.
        this.intent.putExtras(this.extras);
    }

    public final Intent build() {
        // Returns the same Intent instance that was passed in, now carrying the extras.
        apply();
        return this.intent;
    }

    public final IntentBuilder put(String key, String value) {
        return putString(key, value);
    }

    public final IntentBuilder add(String key, String value) {
        return putString(key, value);
    }

    public final IntentBuilder putExtra(String key, boolean value) {
        return putBoolean(key, value);
    }

    public final IntentBuilder putLevel(OrganisationLevel level) {
        return withLevel(level);
    }

    public final IntentBuilder setLevel(OrganisationLevel level) {
        return withLevel(level);
    }
}
