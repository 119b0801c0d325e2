/*
 * Reads a link JSON object, keeping its url and whether it is a user URL. is_user_url defaults to
 * false when absent.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class Link extends  JsonModel {
    private final String url;
    private final boolean isUserUrl;

    public final String getUrl() {
        return this.url;
    }

    public final boolean isUserUrl() {
        return this.isUserUrl;
    }

    public Link(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper.INSTANCE.getString2(jsonObject, "title");
        this.url = JsonHelper.INSTANCE.getString2(jsonObject, "url");
        JsonHelper.INSTANCE.getString2(jsonObject, "identity");
        this.isUserUrl = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_user_url", false);
    }
}
