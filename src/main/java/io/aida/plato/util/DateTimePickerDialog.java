/*
 * Opens a date picker seeded from the arguments. In date-time mode it chains a time picker off the
 * date callback. Both listeners write into one Calendar, so the chosen day carries into the time
 * step, and the time picker starts at the parsed or current hour and minute. Results leave only
 * through deliver, which drops them when no callback is set, so setCallback must be called before
 * the user confirms.
 */
package io.aida.plato.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import io.aida.plato.feature.ResultCallback;

import java.util.Calendar;
import java.util.Date;

// Picks a date (arguments: value "dd/MM/yyyy", min_date, max_date) or, with show_time, a date and a time
// (value and result as a date-time, five_minute_interval rounds the minutes). The callback gets the result.
public class DateTimePickerDialog extends DialogFragment {

    private ResultCallback<String> callback;

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, which gives date-only mode, no rounding,
        // today's date and no limits.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final boolean showTime = args.getBoolean("show_time", false);
        final boolean fiveMinuteInterval = args.getBoolean("five_minute_interval", false);
        final Calendar calendar = Calendar.getInstance();
        String value = args.getString("value");
        // The Calendar starts at the current moment; a blank or missing value keeps it, otherwise
        // the parser for the current mode supplies the start.
        if (StringUtils.isNotBlank(value)) {
            calendar.setTime(showTime ? DateUtils.parseDateTime(value) : DateUtils.parseSlashDate(value));
        }

        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day are replaced, so the hour and minute from the value or
                // from now stay and seed the time picker below.
                calendar.set(year, month, dayOfMonth);
                if (!showTime) {
                    deliver(DateUtils.formatSlashDate(calendar.getTime()));
                    return;
                }
                // The time picker opens in 24-hour view; cancelling it delivers nothing, although
                // the Calendar already holds the new date.
                new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        // Rounding always goes down to a multiple of five: 37 becomes 35, 4
                        // becomes 0, and 55 stays 55.
                        calendar.set(Calendar.MINUTE, fiveMinuteInterval ? minute - minute % 5 : minute);
                        calendar.set(Calendar.SECOND, 0);
                        deliver(DateUtils.toSimpleString(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Both limits go through parseDateTime even in date-only mode; a blank or missing limit
        // gives null and leaves that end open.
        Date minDate = parseLimit(args.getString("min_date"));
        Date maxDate = parseLimit(args.getString("max_date"));
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTime());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
        return dialog;
    }

    private void deliver(String result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private static Date parseLimit(String limit) {
        return StringUtils.isNotBlank(limit) ? DateUtils.parseDateTime(limit) : null;
    }
}
