package io.aida.plato.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import io.aida.plato.OrganisationLevel;

import m.x.d.Intrinsics;

public final class IntentBuilder {
    private final Intent intent;
    private final Bundle extras;

    public IntentBuilder(Intent intent) {
        Intrinsics.b(intent, "intent");
        this.intent = intent;
        this.extras = new Bundle();
    }

    public final IntentBuilder withLevel(OrganisationLevel level) {
        Intrinsics.b(level, "level");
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
        Intrinsics.b(value, "value");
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
        this.intent.putExtras(this.extras);
    }
}
