/*
 * Receives the result of a timeline request and completes the optional event on either outcome. On
 * success it also asks the fragment's loader to reload items and hands them to a
 * TimelineRefreshCallback, which reads this loader's event.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.TimelineItemList;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineLoader implements ResultCallback<TimelineItemList> {

    final TimelineFragment fragment;
    /**
     * Null when the caller needs no completion signal.
     */
    final ComponentEvent event;

    TimelineLoader(TimelineFragment fragment, ComponentEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onError(List<String> errors) {
        if (event != null) {
            event.onComplete();
        }
    }

    @Override
    public void onSuccess(TimelineItemList data) {
        Intrinsics.checkParameterIsNotNull(data, "data");

        if (event != null) {
            event.onComplete();
        }

        // The reloaded items are applied by TimelineRefreshCallback, not here.
        TimelineFragment.getLoader(fragment).loadItems(new TimelineRefreshCallback(this, fragment));
    }
}
