/*
 * Holds Slide2 models, either starting empty or parsed from a JSON array in array order.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class SlideList extends BaseList<Slide2>  {

    public SlideList() {
        super();
    }
    
    /**
     * Returns a fresh SlideList filled with this list's elements through addAll, not this
     * instance.
     */
    @Override
    @NotNull
    public BaseList<Slide2> copy() {
        SlideList copy = new SlideList();
        copy.addAll(this);
        return copy;
    }
    
    public SlideList(@NotNull JSONArray slides) {
        super();
        int i = 0;

        for(int length = slides.length(); i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(slides, i);

            // Each array entry must be a JSON object; otherwise construction stops with a
            // NullPointerException.
            if (object == null) {
                Intrinsics.throwNpe();
            }

            this.add(new Slide2(object));
        }

    }

}
