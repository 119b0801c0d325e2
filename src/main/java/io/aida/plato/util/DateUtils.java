/*
 * Converts between Date and text in fixed English-locale patterns, and adds a few small time
 * helpers. Each call builds its own SimpleDateFormat, so no formatter is shared between calls. The
 * parse methods wrap ParseException in an unchecked RuntimeException. Many later methods are
 * aliases that delegate to an earlier one with the same pattern. parseDateTime reads several
 * server formats by trying patterns in turn.
 */
package io.aida.plato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	public static Date parseIsoTimestamp(String input) {
		// The Z is a quoted literal, so the text is read as local time, not UTC;
		// formatIsoTimestamp writes the same form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
		try {
			return sdf.parse(input);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * hh is the 12-hour clock, 01 to 12, and needs an AM or PM marker.
	 */
	public static Date parseTime12(String input) {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", java.util.Locale.ENGLISH);
		try {
			return sdf.parse(input);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public static String formatTime12(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", java.util.Locale.ENGLISH);
		return formatter.format(date);
	}

	public static String formatDayMonth(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", java.util.Locale.ENGLISH);
		return formatter.format(date);
	}

	public static String formatDayMonthTime(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM - hh:mm a", java.util.Locale.ENGLISH);
		return formatter.format(date);
	}

	public static String formatLongDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM", java.util.Locale.ENGLISH);
		return sdf.format(date);
	}

	public static String formatFullDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy", java.util.Locale.ENGLISH);
		return formatter.format(date);
	}

	public static String formatIsoTimestamp(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
		return sdf.format(date);
	}

	/**
	 * Z here is a real zone pattern, so the local offset is written, such as +0530, unlike the
	 * literal Z of formatIsoTimestamp.
	 */
	public static String formatIsoTimestampZone(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.ENGLISH);
		return sdf.format(date);
	}

	public static String formatIsoDate(Date date) {
		// Null gives an empty string here and in formatSlashDate; the other formatters have no
		// null check.
		if (date == null) return "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
		return sdf.format(date);
	}

	public static Date parseSlashDate(String input) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH);
		try {
			return sdf.parse(input);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public static String formatSlashDate(Date date) {
		if (date == null) return "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH);
		return sdf.format(date);
	}

	public static String formatShortDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM", java.util.Locale.ENGLISH);
		return sdf.format(date);
	}


	public static Date parseDate(String input) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
		try {
			return sdf.parse(input);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public static Date addMinutes(Date date, int amount) {
		// An amount of 90 adds 5,400,000 ms; a negative amount moves the date back.
		return new Date(date.getTime() + TimeUnit.MINUTES.toMillis(amount));
	}

	/**
	 * Only hours and minutes are set, so the Date falls on the epoch day in the default zone.
	 * withTimeOf combines such a time with a real day.
	 */
	public static Date parseTime(String hhmm) {
		try {
			return new SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH).parse(hhmm);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public static String formatTime(Date sessionTime) {
		return new SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH).format(sessionTime);
	}

	/**
	 * Keeps the day of todaysDate and takes only the hour and minute from baseTime. With
	 * todaysDate at 09:15:30 and baseTime 14:45, the result is the same day at 14:45:30, because
	 * seconds and milliseconds stay from todaysDate.
	 */
	public static Date withTimeOf(Date todaysDate, Date baseTime) {
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(baseTime);

		Calendar cal = Calendar.getInstance();
		cal.setTime(todaysDate);

		// set the hour and minutes
		cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
		return cal.getTime();
	}

	public static Long nowInSeconds() {
		Date date = new Date();
		// Integer division drops the milliseconds: 1,500 ms gives 1.
		return date.getTime() / 1000L;
	}

	static public Date laterOf(Date first, Date second) {
		// When the two dates are equal, second is returned.
		if (first.compareTo(second) > 0) {
			return first;
		} else {
			return second;
		}
	}

	public static String toYearMonthDay(Date date) {
		return formatIsoDate(date);
	}

	public static String toDayMonth(Date date) {
		return formatDayMonth(date);
	}

	public static String to24HrTime(Date date) {
		return formatTime(date);
	}

	public static Date parseFrom24HrTime(String hhmm) {
		return parseTime(hhmm);
	}

	public static String formatToDisplayDate(Date date) {
		return formatFullDate(date);
	}

	public static Date parseFromDisplayDate(String input) {
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", java.util.Locale.ENGLISH);
		try {
			return sdf.parse(input);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public static String formatToDisplayTime(Date date) {
		return formatTime12(date);
	}

	public static Date parseFromDisplayTime(String input) {
		return parseTime12(input);
	}

	public static String formatToYearMonthDate(Date date) {
		return formatIsoDate(date);
	}

	public static Date parseFromYearMonthDate(String input) {
		return parseDate(input);
	}

	public static String formatTo24HrTime(Date date) {
		return formatTime(date);
	}

	public static long secondsSinceEpoch() {
		// Unboxes the Long from nowInSeconds.
		return nowInSeconds();
	}

	// A date and time as formatIsoTimestamp writes it, the format parseIsoTimestamp reads.
	public static String toSimpleString(Date date) {
		return formatIsoTimestamp(date);
	}

	// Reads what toSimpleString writes (its 'Z' a literal on local time), and the server's date-times: ISO 8601 with or
	// without millis and zone, or a plain date.
	public static Date parseDateTime(String input) {
		// Patterns are tried in order, and the first that consumes the whole input wins. A
		// trailing Z with millis meets the first pattern and is read as local time. Without millis
		// it falls to the XXX pattern, which reads Z as UTC. An offset such as +02:00 with millis
		// fails the first pattern and matches the second.
		String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
				"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String pattern : patterns) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, java.util.Locale.ENGLISH);
			// Strict parsing rejects out-of-range fields, such as minute 61, instead of rolling
			// them over.
			sdf.setLenient(false);
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			Date date = sdf.parse(input, position);
			// A partial match is rejected, so a shorter pattern cannot accept the start of a
			// longer timestamp and leave the rest unread.
			if (date != null && position.getIndex() == input.length()) {
				return date;
			}
		}
		throw new RuntimeException("Unparseable date: " + input);
	}

}
