package io.aida.plato.models;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import m.x.d.Intrinsics;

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
        Intrinsics.b(timelineItems, "timelineItems");
        int length = timelineItems.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(timelineItems, i);
            if (jsonObjectAt == null) {
                Intrinsics.a();
                throw null;
            }
            String type = JsonHelper.INSTANCE.getString2(jsonObjectAt, "type");
            if (Intrinsics.a((Object) Post2.TYPE.getName(), (Object) type)) {
                add(new Post2(jsonObjectAt));
            }
            if (Intrinsics.a((Object) Poll.TYPE.getName(), (Object) type)) {
                add(new Poll(jsonObjectAt));
            }
            if (Intrinsics.a((Object) ActivityItem.TYPE.getName(), (Object) type)) {
                add(new ActivityItem(jsonObjectAt));
            }
        }
    }

    public TimelineItemList(List<? extends TimelineItem> list) {
        super(list);
    }
}
