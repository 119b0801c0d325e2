package io.aida.plato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	public static Date parseIsoTimestamp(String input) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
		try {
			return sdf.parse(input);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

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

	public static String formatIsoTimestampZone(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.ENGLISH);
		return sdf.format(date);
	}

	public static String formatIsoDate(Date date) {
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
		return new Date(date.getTime() + TimeUnit.MINUTES.toMillis(amount));
	}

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
		return date.getTime() / 1000L;
	}

	static public Date laterOf(Date first, Date second) {
		if (first.compareTo(second) > 0) {
			return first;
		} else {
			return second;
		}
	}

}
