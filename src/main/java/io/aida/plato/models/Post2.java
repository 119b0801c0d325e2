package io.aida.plato.models;

import com.thoughtworks.live2018.R;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

// A post as the timeline and the post screens load it (items of type "Post")
public final class Post2 extends Post implements TimelineItem {

    public static final String TYPE = Post.typeName();

    public static final String itemType = TYPE;

    public static final Companion Companion = new Companion(null);

    public Post2(JSONObject json) {
        super(json);
    }

    // The source icon under the poster's avatar
    @Override
    public Integer getIconResId() {
        return R.drawable.profile_default;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getType() {
            return TYPE;
        }
    }
}
