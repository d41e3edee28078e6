/*
 * Parses and formats yyyy-MM-dd strings; every shift goes through addDays, and every parse gets a
 * fresh formatter.
 */
package com.example.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the screens show and send them: yyyy-MM-dd. */
public class DateUtil {

	/**
	 * SimpleDateFormat is not thread-safe, so a new one per call avoids sharing an instance.
	 */
	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	public static String getCurrentDate() {
		return format().format(new Date());
	}

	/** The day seven days before date. */
	public static String getSevendate(String date) {
		return addDays(date, -7);
	}

	/** The day thirty days before date. */
	public static String get30Date(String date) {
		return addDays(date, -30);
	}

	/** The day after date. */
	public static String gettomerrow(String date) {
		return addDays(date, 1);
	}

	/** The number of days from start to end. */
	public static long getDaySub(String start, String end) {
		try {
			// Milliseconds between the two midnights divided by one day, truncated toward zero;
			// end before start gives a negative count, and unparseable input gives 0.
			return (format().parse(end).getTime() - format().parse(start).getTime()) / (24L * 60 * 60 * 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String addDays(String date, int days) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format().parse(date));
			// Calendar.add carries across month and year ends.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return format().format(calendar.getTime());
		} catch (ParseException e) {
			// Unparseable input comes back unchanged.
			return date;
		}
	}
}
