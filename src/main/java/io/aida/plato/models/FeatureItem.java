package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The user's status of a feature (whether it holds something unread)
public final class FeatureItem extends JsonModel {
    private final boolean unread;

    public FeatureItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.unread = JsonHelper.INSTANCE.optBoolean(json, "unread", false);
    }

    public final boolean isUnread() {
        return unread;
    }
}
