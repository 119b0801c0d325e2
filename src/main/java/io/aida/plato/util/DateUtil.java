/*
 * Gives the listed DateUtils methods a second entry point. Each static method passes its argument
 * unchanged to the DateUtils method of the same name and returns its result, and the class holds
 * no state.
 */
package io.aida.plato.util;

import java.util.Date;

// The date helpers under the name some callers use; the work is done in DateUtils.
public final class DateUtil {

    public static Date parseDate(String input) { return DateUtils.parseDate(input); }

    public static Date parseDateTime(String input) { return DateUtils.parseDateTime(input); }

    /**
     * DateTimePickerDialog reads its date-only value through the DateUtils form of this parser, so
     * both accept the same strings.
     */
    public static Date parseSlashDate(String input) { return DateUtils.parseSlashDate(input); }

    public static Date parseFrom24HrTime(String input) { return DateUtils.parseFrom24HrTime(input); }

    public static String formatTime12(Date date) { return DateUtils.formatTime12(date); }

    public static String formatSlashDate(Date date) { return DateUtils.formatSlashDate(date); }

    public static String formatDayMonthTime(Date date) { return DateUtils.formatDayMonthTime(date); }

    public static String formatIsoTimestamp(Date date) { return DateUtils.formatIsoTimestamp(date); }

    public static String formatTime(Date date) { return DateUtils.formatTime(date); }

    public static String formatShortDate(Date date) { return DateUtils.formatShortDate(date); }

    public static String toYearMonthDay(Date date) { return DateUtils.toYearMonthDay(date); }

    public static String toDayMonth(Date date) { return DateUtils.toDayMonth(date); }

    public static String to24HrTime(Date date) { return DateUtils.to24HrTime(date); }

    /**
     * DateTimePickerDialog formats its date-time result with the DateUtils form of this method.
     */
    public static String toSimpleString(Date date) { return DateUtils.toSimpleString(date); }

    public static long secondsSinceEpoch() { return DateUtils.secondsSinceEpoch(); }
}
