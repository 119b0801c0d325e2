package io.aida.plato.components.slideDateTimePicker;

/**
 * Hears the date and time picked in a SlideDateTimePicker, and that the picker was cancelled.
 */
public abstract class SlideDateTimeListener implements DateTimeSetListener {

    public void onDateTimeCancel() {
    }
}
