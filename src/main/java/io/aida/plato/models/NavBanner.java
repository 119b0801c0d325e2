/*
 * Navigation banner read from JSON: a cover built from the main_nav_banner array and a link URL
 * that defaults to empty. getCover and getLink return the same values as getBanner and getLinkUrl.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.util.json.JsonHelper;

public final class NavBanner extends JsonModel {
    private final Cover2 banner;
    private final String linkUrl;

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final Cover2 getCover() {
        return getBanner();
    }

    public final String getLink() {
        return getLinkUrl();
    }

    public final Cover2 getBanner() {
        return this.banner;
    }

    public NavBanner(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.banner = new Cover2(JsonHelper.INSTANCE.getJsonArray(json, "main_nav_banner"));
        this.linkUrl = JsonHelper.INSTANCE.optString(json, "link_url", "");
    }

}
