// Stands in for com.prolificinteractive.materialcalendarview.OnDateSelectedListener (material-calendarview 1.4.3).
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
