/*
 * Builds a timeline from a JSON array, turning each item into an Article or an InstagramPost
 * according to its "source" value, and then sorts the list by natural order.
 */
package io.aida.plato.models;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class TimelineList extends BaseList<TimelineItem> {
    public TimelineList() {
    }

    @Override
    public BaseList<TimelineItem> copy() {
        // Shallow copy: a new list that holds the same item objects.
        TimelineList toRet = new TimelineList();
        toRet.addAll(this);
        return toRet;
    }

    public TimelineList(JSONArray timelineItems) {
        super();
        Intrinsics.checkParameterIsNotNull(timelineItems, "timelineItems");
        int length = timelineItems.length();

        for (int i = 0; i < length; ++i) {
            JSONObject item = JsonHelper.INSTANCE.getJsonObjectAt(timelineItems,i);
            if (item == null) {
                Intrinsics.throwNpe();
                throw new NullPointerException();
            }
            String source = JsonHelper.INSTANCE.getString2(item, "source");
            // Items whose source matches neither constant are left out, so the list can be shorter
            // than the array.
            if (Intrinsics.areEqual((Object)Article.SOURCE, (Object)source)) {
                super.add(new Article(item));
            }
            if (Intrinsics.areEqual((Object)InstagramPost.SOURCE, (Object)source)) {
                super.add(new InstagramPost(item));
            }
        }

        // Sorting comes after all items are added, so mixed sources end up in one shared order.
        Collections.sort(this);
    }
}
