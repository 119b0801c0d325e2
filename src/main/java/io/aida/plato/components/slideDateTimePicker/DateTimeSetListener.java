package io.aida.plato.components.slideDateTimePicker;

import java.util.Date;

/**
 * Hears the date and time picked in a SlideDateTimePicker.
 */
public interface DateTimeSetListener {

    void onDateTimeSet(Date date);
}
