package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// An image kept on the device (a splash image): its url, and the file it is saved under
public final class MediaItem extends JsonModel implements Comparable<MediaItem> {
    private final String url;
    private final int position;

    public MediaItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.url = JsonHelper.INSTANCE.getString(json, "url");
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
    }

    public final String getUrl() {
        return url;
    }

    // The url's path, made into one file name
    public final String getFileName() {
        if (url == null) {
            return null;
        }
        String path = url.replaceFirst("^[a-zA-Z]+://[^/]*/?", "");
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.replace('/', '_');
    }

    public final int getPosition() {
        return position;
    }

    @Override
    public int compareTo(MediaItem another) {
        Intrinsics.checkParameterIsNotNull(another, "another");
        return this.position - another.position;
    }
}
