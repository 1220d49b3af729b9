package com.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Each formatter is built inside one call with the device's default locale and time zone unless a
 * zone is set, so no SimpleDateFormat instance is shared between calls or threads.
 */
@SuppressLint("SimpleDateFormat")
public class _DateUtil {

	/**
	 * Constructor to this class
	 */
	public _DateUtil() {
	}

	/**
	 * Get timestamp
	 * 
	 * @param _datetimeweb
	 * @return
	 */
	public static String secondScreenTimeStamp(String _datetimeweb) {
		Date currentTime = new Date();
		// you'd define this format somewhere globally since you
		// will use it many times
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date timelineTimePost = null;
		try {
			// The input is read in the device's default time zone. Text that does not parse makes
			// the method return an empty string.
			timelineTimePost = sdf.parse(_datetimeweb);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return "";
		}

		SimpleDateFormat sda = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		sda.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		// get current datatime from device and parse.
		// and form decimal of two date
		long timelineTimePost_ = 0;
		long currentTime_ = 0;
		try {
			// Formatting and reparsing in the same zone keeps the instant but drops the
			// milliseconds, so both times compare in whole seconds.
			Date now = sda.parse(sda.format(currentTime));
			Date post = sda.parse(sda.format(timelineTimePost));
			// timelineTimePost_ gets the current time and currentTime_ gets the post time, so the
			// call below passes the post as curr and the current time as now.
			timelineTimePost_ = now.getTime();
			currentTime_ = post.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		return getFriendlyDateOld(currentTime_, timelineTimePost_);
	}

	/**
	 * Get current date.
	 * 
	 * @return
	 */
	public static String getDateNow() {
		Date date = new Date(System.currentTimeMillis());
		// you'd define this format somewhere globally since you
		// will use it many times
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// This gives 17 digits, from year down to milliseconds, in the device's default zone.
		return sdf.format(date);
	}

	/**
	 * Format Date
	 * 
	 * @param i
	 * @param formatName
	 * @return
	 */
	public static String formatDate(long i, String formatName) {
		return formatDate(new Date(i), formatName);
	}

	/**
	 * Format Date
	 * 
	 * @param date
	 * @param formatName
	 * @return
	 */
	public static String formatDate(Date date, String formatName) {
		// you'd define this format somewhere globally since you
		// will use it many times
		if (formatName == null) {
			// A null pattern falls back to the same 17-digit layout as getDateNow.
			formatName = "yyyyMMddHHmmssSSS";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formatName);
		return sdf.format(date);
	}

	/**
	 * Format Date
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		String formatName = "yyyyMMddHHmmssSSS";
		// you'd define this format somewhere globally since you
		// will use it many times
		SimpleDateFormat sdf = new SimpleDateFormat(formatName);
		return sdf.format(date);
	}

	/**
	 * Get Date
	 * 
	 * @param curr
	 * @return
	 */
	public static String getFriendlyDate(long curr, long now) {
		// Integer division already truncates toward zero. A curr in the future gives a negative
		// delta and "just now".
		long delta = (long) Math.floor(((now - curr) / 1000));
		int tmp = 0;
		int min = 60;
		// The thresholds are hour = 3600, day = 86400 and week = 604800 seconds.
		int hour = min * min;
		int day = hour * 24;
		int week = day * 7;
		String fuzzy_date = "";
		// A minute
		if (delta < 30) {
			fuzzy_date = "just now";
		} else if (delta < min) {

			if (delta == 1)
				fuzzy_date = delta + " seconds ago";
			else
				fuzzy_date = delta + " seconds ago";

			// 1-2 min
		} else if (delta < (2 * min)) {

			fuzzy_date = "a minute ago";

		} else if (delta < hour) {

			// Minutes are truncated, so 150 s gives "2 minutes ago".
			tmp = (int) delta / 60;
			if (tmp == 1)
				fuzzy_date = tmp + " minutes ago";
			else
				fuzzy_date = tmp + " minutes ago";

		} else if (Math.floor((double) delta / (double) hour) == 1) {
			fuzzy_date = "1 hour ago";
		} else if (delta <= day
				&& formatDate(new Date(curr), "E")
						.equals(formatDate(new Date(now), "E"))) {
			// Within 24 h, equal weekday names mean the same calendar day, so only the time is
			// shown. Both names use the device locale.
			fuzzy_date = formatDate(new Date(curr), "HH:mm");
		} else if (delta <= (2 * day)) {
			// This is reached for anything up to 48 h that is not on the same weekday.
			fuzzy_date = "yesterday @ "
					+ formatDate(new Date(curr), "HH:mm");
		} else if (delta <= week) {
			fuzzy_date = formatDate(new Date(curr), "E") + " @ "
					+ formatDate(new Date(curr), "HH:mm");
		} else {
			fuzzy_date = formatDate(new Date(curr), "M/d/yy HH:mm");
		}

		return fuzzy_date;
	}

	/**
	 * Get Date
	 * 
	 * @param curr
	 * @return
	 */
	public static String getFriendlyDateCompact(long curr, long now) {
		long delta = (long) Math.floor((now - curr) / 1000);
		int min = 60;
		int hour = min * min;
		int day = hour * 24;
		int week = day * 7;
		String fuzzy_date = "";
		// These are the same cut-offs as getFriendlyDate, without the relative phrases.
		if (delta <= day
				&& formatDate(new Date(curr), "E")
						.equals(formatDate(new Date(now), "E"))) {
			fuzzy_date = formatDate(new Date(curr), "HH:mm");
		} else if (delta <= week) {
			fuzzy_date = formatDate(new Date(curr), "E") + " @ "
					+ formatDate(new Date(curr), "HH:mm");
		} else {
			fuzzy_date = formatDate(new Date(curr), "M/d/yy HH:mm");
		}

		return fuzzy_date;
	}

	/**
	 * Get Date
	 * 
	 * @param curr
	 * @return
	 */
	public static String getFriendlyDateOld(long curr, long now) {
		long delta = (long) Math.floor((now - curr) / 1000);
		int tmp = 0;
		int min = 60;
		int hour = min * min;
		int day = hour * 24;
		// A 30-day month is 2,592,000 s. Anything older shows an absolute date.
		int month = day * 30;
		String fuzzy_date = "";
		// A minute
		if (delta < 30) {
			fuzzy_date = "just now";
		} else if (delta < min) {

			if (delta == 1)
				fuzzy_date = delta + " seconds ago";
			else
				fuzzy_date = delta + " seconds ago";

			// 1-2 min
		} else if (delta < (2 * min)) {

			fuzzy_date = "a minute ago";

		} else if (delta < hour) {

			tmp = (int) delta / min;
			if (tmp == 1)
				fuzzy_date = tmp + " minutes ago";
			else
				fuzzy_date = tmp + " minutes ago";

		} else if (Math.floor((double) delta / (double) hour) == 1) {
			fuzzy_date = "1 hour ago";
		} else if (delta < day) {
			// This covers 7200 to 86399 s, so 10800 s gives "3 hours ago".
			tmp = (int) delta / hour;
			fuzzy_date = tmp + " hours ago";
		} else if (delta < (2 * day)) {
			fuzzy_date = "yesterday";
		} else if (delta < month) {
			// For example, 259200 s gives "3 days ago".
			tmp = (int) delta / day;
			fuzzy_date = tmp + " days ago";
		} else {
			fuzzy_date = formatDate(new Date(curr), "dd MMM HH:mm");
		}

		return fuzzy_date;
	}

	/**
	 * get Date component
	 * @param time
	 * @return
	 */
	public static DateUtilComponentItem getDateComponentItem(long time) {
		DateUtilComponentItem ret = new DateUtilComponentItem();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy M d E");
		// The constructor pattern is replaced before first use. format(Object) takes the long as
		// epoch milliseconds.
		sdf.applyPattern("yyyy");
		ret.year = Integer.parseInt(sdf.format(time));
		sdf.applyPattern("M");
		// M is 1-based, which matches getMonthName.
		ret.month = Integer.parseInt(sdf.format(time));
		sdf.applyPattern("d");
		ret.day = Integer.parseInt(sdf.format(time));
		sdf.applyPattern("E");
		ret.dow = sdf.format(time);

		return ret;
	}

	/**
	 * Get Month name
	 * 
	 * @param month
	 * @return
	 */
	public static String getMonthName(int month) {
		if (month == 1) {
			return "January";
		}

		if (month == 2) {
			return "February";
		}
		if (month == 3) {
			return "March";
		}
		if (month == 4) {
			return "April";
		}
		if (month == 5) {
			return "May";
		}
		if (month == 6) {
			return "June";
		}
		if (month == 7) {
			return "July";
		}
		if (month == 8) {
			return "August";
		}
		if (month == 9) {
			return "September";
		}
		if (month == 10) {
			return "October";
		}
		if (month == 11) {
			return "November";
		}
		if (month == 12) {
			return "December";
		}

		// Any value outside 1..12 gives null.
		return null;
	}

	public static class DateUtilComponentItem {
		public int year;
		public int month;
		public int day;
		public String dow;
	}

	public static String getCurrentYear() {
		long current = System.currentTimeMillis();
		DateUtilComponentItem c = getDateComponentItem(current);
		return String.valueOf(c.year);
	}

	/**
	 * Convert device time (milliseconds) to server time (seconds)
	 * @param deviceTime
	 * @return
	 */
	public static long toServerTime(long deviceTime) {
		// This truncates: 1999 ms becomes 1 s, and toDeviceTime turns that back into 1000 ms.
		return deviceTime / 1000;
	}

	/**
	 * Convert server time (seconds) to device time (milliseconds)
	 * @param serverTime
	 * @return
	 */
	public static long toDeviceTime(long serverTime) {
		return serverTime * 1000;
	}
}
