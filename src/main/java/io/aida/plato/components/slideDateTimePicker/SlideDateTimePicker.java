/*
 * Wraps a DialogFragment that lays a DatePicker above a TimePicker in a scrolling AlertDialog. The
 * Builder collects the fragment manager, listener, start date and optional bounds, and build
 * freezes them into an immutable picker. show hands that picker to a new PickerDialogFragment
 * through a plain field. When the fragment creates its dialog it seeds both widgets from the start
 * date; OK rebuilds a Date from them for the listener, and Cancel reaches only listeners that
 * extend SlideDateTimeListener.
 */
package io.aida.plato.components.slideDateTimePicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date and a time of day; OK hands the picked moment to the listener.
 * Made with SlideDateTimePicker.Builder(fragmentManager).setListener(..).setInitialDate(..).build().show().
 */
public final class SlideDateTimePicker {
    private static final String TAG = "tagSlideDateTimeDialogFragment";

    private final FragmentManager fragmentManager;
    private final DateTimeSetListener listener;
    private final Date initialDate;
    private final Date minDate;
    private final Date maxDate;

    private SlideDateTimePicker(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.listener = builder.listener;
        // A missing start date falls back to the moment build is called, not the moment the dialog
        // opens.
        this.initialDate = builder.initialDate != null ? builder.initialDate : new Date();
        this.minDate = builder.minDate;
        this.maxDate = builder.maxDate;
    }

    public void show() {
        // Checked here rather than in build, so a picker without a listener can be built but fails
        // on show before any dialog appears.
        if (listener == null) {
            throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
        }
        PickerDialogFragment dialog = new PickerDialogFragment();
        dialog.picker = this;
        // The picker travels in a field, not in the fragment arguments, so a fragment the system
        // rebuilds finds it null.
        dialog.show(fragmentManager, TAG);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private DateTimeSetListener listener;
        private Date initialDate;
        private Date minDate;
        private Date maxDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(DateTimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class PickerDialogFragment extends DialogFragment {
        SlideDateTimePicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // With no picker there is nothing to seed the widgets from and no one to report to, so
            // the fragment stops showing a dialog and dismisses itself; the default dialog
            // returned here is not shown.
            if (picker == null) {
                // recreated after the process was restarted: the listener is gone
                setShowsDialog(false);
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(picker.initialDate);

            final DatePicker datePicker = new DatePicker(getActivity());
            // Calendar.MONTH is zero-based, as DatePicker expects, so the month passes through
            // unchanged. No change listener is needed because the values are read when OK is
            // pressed.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            if (picker.minDate != null) {
                datePicker.setMinDate(picker.minDate.getTime());
            }
            if (picker.maxDate != null) {
                datePicker.setMaxDate(picker.maxDate.getTime());
            }
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));

            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(datePicker);
            content.addView(timePicker);
            ScrollView scroll = new ScrollView(getActivity());
            scroll.addView(content);

            return new AlertDialog.Builder(getActivity())
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar picked = Calendar.getInstance();
                            // Clearing first zeroes seconds and milliseconds, so picking 14:30
                            // yields exactly 14:30:00.000 in the default time zone rather than
                            // carrying over the current seconds.
                            picked.clear();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute());
                            picker.listener.onDateTimeSet(picked.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A plain DateTimeSetListener has no cancel method, so cancelling is
                            // silent for it.
                            if (picker.listener instanceof SlideDateTimeListener) {
                                ((SlideDateTimeListener) picker.listener).onDateTimeCancel();
                            }
                        }
                    })
                    .create();
        }
    }
}
