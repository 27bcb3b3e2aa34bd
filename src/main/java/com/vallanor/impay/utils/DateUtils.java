/*
 * Date helpers built on Calendar in the default time zone. getIntervalDays counts calendar days,
 * and getWeek maps a yyyy-MM-dd string to a weekday name.
 */
package com.vallanor.impay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final String[] WEEKS = {
			"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
	};

	public static Calendar getCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/**
	 * Changes the Calendar passed in, so the caller's object moves as well as the returned Date.
	 */
	public static Date addDay(Calendar c, int days) {
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * Calendar days from "from" to "to", the time of day left out: negative when "to" is the
	 * earlier day.
	 */
	public static int getIntervalDays(Date from, Date to) {
		// Both ends are cut to midnight first, then divided by a day in milliseconds and rounded.
		// Rounding covers daylight-saving days: a 23-hour gap is 82800000 / 86400000 ≈ 0.96, which
		// rounds to 1.
		return (int) Math.round((dayStart(to) - dayStart(from)) / (24 * 3600 * 1000.0));
	}

	private static long dayStart(Date date) {
		Calendar c = getCalendar(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The weekday of a "yyyy-MM-dd" date, such as 星期一; "" when the date does not parse.
	 */
	public static String getWeek(String date) {
		try {
			// A new SimpleDateFormat is made per call, so no parser state is shared between
			// callers. Trailing text after a valid date is ignored by parse.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one indexes WEEKS
			// from Sunday at 0.
			return WEEKS[getCalendar(d).get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}
}
