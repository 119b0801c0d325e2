// Stands in for com.prolificinteractive.materialcalendarview.DayViewFacade (material-calendarview 1.4.3):
// collects what decorators add to a day cell.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
    private final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    /** Adds a span (e.g. a DotSpan) to the day's label. */
    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    List<Object> getSpans() {
        return spans;
    }
}
