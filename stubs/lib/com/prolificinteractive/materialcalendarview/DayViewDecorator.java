// Stands in for com.prolificinteractive.materialcalendarview.DayViewDecorator (material-calendarview 1.4.3).
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
