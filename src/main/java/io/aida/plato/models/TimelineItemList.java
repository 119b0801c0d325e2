/*
 * Builds a timeline of mixed items from JSON, choosing each item's class from the element's type
 * field. Supports shallow copies for BaseList.
 */
package io.aida.plato.models;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class TimelineItemList extends BaseList<TimelineItem> {

    public TimelineItemList() {
    }

    @Override
    public BaseList<TimelineItem> copy() {
        TimelineItemList timelineItemList = new TimelineItemList();
        timelineItemList.addAll(this);
        return timelineItemList;
    }

    public TimelineItemList(JSONArray timelineItems) {
        Intrinsics.checkParameterIsNotNull(timelineItems, "timelineItems");
        int length = timelineItems.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(timelineItems, i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            String type = JsonHelper.INSTANCE.getString2(jsonObjectAt, "type");
            // Each supported type is tested separately. An element whose type matches none of
            // Post2, Poll or ActivityItem is skipped without error.
            if (Intrinsics.areEqual((Object) Post2.TYPE, (Object) type)) {
                add(new Post2(jsonObjectAt));
            }
            if (Intrinsics.areEqual((Object) Poll.TYPE, (Object) type)) {
                add(new Poll(jsonObjectAt));
            }
            if (Intrinsics.areEqual((Object) ActivityItem.TYPE, (Object) type)) {
                add(new ActivityItem(jsonObjectAt));
            }
        }
    }

    /**
     * Passes the given items straight to BaseList's constructor, with no type filtering.
     */
    public TimelineItemList(List<? extends TimelineItem> list) {
        super(list);
    }
}
