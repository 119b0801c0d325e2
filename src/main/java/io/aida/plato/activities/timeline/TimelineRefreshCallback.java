/*
 * Applies reloaded timeline items to the fragment's adapter. Whether the originating
 * TimelineLoader carried an event decides between replacing the whole list and showing the new
 * items.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.models.TimelineItemList;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineRefreshCallback extends GuardedDispatcher<TimelineItemList> {

    final TimelineLoader timelineLoader;

    TimelineRefreshCallback(TimelineLoader timelineLoader, BaseFragment fragment) {
        super(fragment);
        this.timelineLoader = timelineLoader;
    }

    @Override
    public void onDispatch(boolean fromCache, TimelineItemList data) {
        Intrinsics.checkParameterIsNotNull(data, "data");

        // With an event present the whole list is replaced; without one, only the new items are
        // shown.
        if (timelineLoader.event != null) {
            TimelineFragment.getAdapter(timelineLoader.fragment).replaceItems(data);

        } else {
            TimelineFragment.getAdapter(timelineLoader.fragment).showNewItems(data);

            // After a post, the visible items are reset once and the flag is cleared, so later
            // reloads skip the reset.
            if (TimelineFragment.isPostCreated(timelineLoader.fragment)) {
                TimelineFragment.getAdapter(timelineLoader.fragment).resetVisibleItems();
                TimelineFragment.setPostCreated(timelineLoader.fragment, false);
            }
        }
    }
}
