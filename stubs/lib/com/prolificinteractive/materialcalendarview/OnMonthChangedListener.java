// Stands in for com.prolificinteractive.materialcalendarview.OnMonthChangedListener (material-calendarview 1.4.3).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
