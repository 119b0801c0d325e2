/*
 * Gives the display, year-month and 24-hour methods of util.DateUtils a second entry point. Each
 * static method hands its argument unchanged to the method of the same name there and returns its
 * result.
 */
package io.aida.plato.utils;

import io.aida.plato.util.DateUtils;

import java.util.Date;

// The date helpers under the name some callers use; the work is done in util.DateUtils.
public final class DateUtil {

    public static String formatToDisplayDate(Date date) { return DateUtils.formatToDisplayDate(date); }

    public static Date parseFromDisplayDate(String input) { return DateUtils.parseFromDisplayDate(input); }

    public static String formatToDisplayTime(Date date) { return DateUtils.formatToDisplayTime(date); }

    public static Date parseFromDisplayTime(String input) { return DateUtils.parseFromDisplayTime(input); }

    public static String formatToYearMonthDate(Date date) { return DateUtils.formatToYearMonthDate(date); }

    public static Date parseFromYearMonthDate(String input) { return DateUtils.parseFromYearMonthDate(input); }

    public static String formatTo24HrTime(Date date) { return DateUtils.formatTo24HrTime(date); }

    /**
     * util.DateUtil also forwards to this same DateUtils method, so both classes give the same
     * results.
     */
    public static Date parseFrom24HrTime(String input) { return DateUtils.parseFrom24HrTime(input); }

    /**
     * util.DateUtil.toYearMonthDay reaches this same method as well.
     */
    public static String toYearMonthDay(Date date) { return DateUtils.toYearMonthDay(date); }
}
