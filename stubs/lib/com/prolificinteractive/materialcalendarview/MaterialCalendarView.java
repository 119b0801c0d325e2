// Stands in for com.prolificinteractive.materialcalendarview.MaterialCalendarView (material-calendarview 1.4.3,
// whose AAR needs the old support library): a month grid with a title and arrows to page months, a selected day,
// date/month listeners and day decorators. Only the members the app calls.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Months change only through the arrow cells here; the library's view also pages months by
 * swiping.
 */
public class MaterialCalendarView extends LinearLayout {
    private static final int WEEKS = 6;
    private static final int DAYS = 7;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final LinearLayout weeks;

    private CalendarDay currentMonth = CalendarDay.today();
    private CalendarDay selectedDate;
    private int selectionColor = Color.GRAY;
    private int arrowColor = Color.BLACK;
    private OnDateSelectedListener dateSelectedListener;
    private OnDateChangedListener dateChangedListener;
    private OnMonthChangedListener monthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        previous = cell(context, "<");
        title = cell(context, "");
        next = cell(context, ">");
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previous.setOnClickListener(v -> changeMonth(-1));
        next.setOnClickListener(v -> changeMonth(1));

        LinearLayout weekDays = new LinearLayout(context);
        weekDays.setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < DAYS; i++) {
            int dayOfWeek = (firstDay - 1 + i) % DAYS + 1;
            weekDays.addView(cell(context, names[dayOfWeek]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int d = 0; d < DAYS; d++) {
                TextView day = cell(context, "");
                day.setOnClickListener(this::onDayClicked);
                row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            weeks.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(weeks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        render();
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        view.setText(text);
        return view;
    }

    public void setSelectedDate(Date date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public void setSelectedDate(Calendar calendar) {
        setSelectedDate(CalendarDay.from(calendar));
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        render();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void setCurrentDate(Date date) {
        setCurrentDate(CalendarDay.from(date));
    }

    public void setCurrentDate(Calendar calendar) {
        setCurrentDate(CalendarDay.from(calendar));
    }

    /**
     * Moving the month here does not call the month listener, which only changeMonth() does; the
     * library's view reports this change as well.
     */
    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            currentMonth = CalendarDay.from(day.getYear(), day.getMonth(), 1);
            render();
        }
    }

    public CalendarDay getCurrentDate() {
        return currentMonth;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        render();
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public void setArrowColor(int color) {
        arrowColor = color;
        render();
    }

    public int getArrowColor() {
        return arrowColor;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        dateChangedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            render();
        }
    }

    public void removeDecorators() {
        decorators.clear();
        render();
    }

    public void invalidateDecorators() {
        render();
    }

    private void changeMonth(int delta) {
        Calendar calendar = currentMonth.getCalendar();
        calendar.add(Calendar.MONTH, delta);
        currentMonth = CalendarDay.from(calendar);
        render();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, currentMonth);
        }
    }

    private void onDayClicked(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof CalendarDay)) {
            return;
        }
        CalendarDay day = (CalendarDay) tag;
        boolean selected = !day.equals(selectedDate);
        selectedDate = selected ? day : null;
        render();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(this, day, selected);
        }
        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(this, day, selected);
        }
    }

    private void render() {
        if (weeks == null) {
            return;
        }
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentMonth.getDate()));
        previous.setTextColor(arrowColor);
        next.setTextColor(arrowColor);

        Calendar calendar = currentMonth.getCalendar();
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + DAYS) % DAYS;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout row = (LinearLayout) weeks.getChildAt(w);
            for (int d = 0; d < DAYS; d++) {
                TextView cell = (TextView) row.getChildAt(d);
                CalendarDay day = CalendarDay.from(calendar);
                boolean inMonth = day.getMonth() == currentMonth.getMonth();
                cell.setTag(inMonth ? day : null);
                cell.setEnabled(inMonth);
                cell.setText(inMonth ? decorate(day) : "");
                if (inMonth && day.equals(selectedDate)) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(selectionColor);
                    cell.setBackground(circle);
                } else {
                    cell.setBackground(null);
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private CharSequence decorate(CalendarDay day) {
        SpannableString label = new SpannableString(String.valueOf(day.getDay()));
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                // A new facade is made for each decorated day, and only spans are read from it;
                // the library's facade also carries backgrounds, selection drawables and disabled
                // days.
                DayViewFacade facade = new DayViewFacade();
                decorator.decorate(facade);
                for (Object span : facade.getSpans()) {
                    label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return label;
    }
}
