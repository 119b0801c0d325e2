// Stands in for com.prolificinteractive.materialcalendarview.OnDateChangedListener (the older name of
// OnDateSelectedListener in material-calendarview; called the same way).
package com.prolificinteractive.materialcalendarview;

public interface OnDateChangedListener {
    void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
