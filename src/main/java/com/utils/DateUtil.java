/*
 * Turns timestamps into display text and back: it formats dates with SimpleDateFormat patterns,
 * turns the gap between a past moment and now into relative phrases, splits a moment into year,
 * month, day and weekday, and converts between millisecond device time and second-based server
 * time. secondScreenTimeStamp parses a text timestamp and passes it to getFriendlyDateOld, and the
 * friendly-date methods call formatDate for their absolute parts. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads. Unless a zone is set, the patterns
 * use the device's default time zone and locale.
 */
package com.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil
{
	/**
	 * datePoster must match yyyy-MM-dd HH:mm:ss and is read in the default zone; a non-matching
	 * string returns "" after a stack trace. Both instants are then formatted and reparsed with
	 * one GMT+7 formatter, and since that pattern has no milliseconds the round trip truncates
	 * both to whole seconds before the difference is taken.
	 */
	public static String secondScreenTimeStamp(String datePoster)
	{
		Date currentTime = new Date();
		Date timelineTimePost;
		try
		{
			timelineTimePost = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datePoster);
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
			return "";
		}
		SimpleDateFormat sda = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sda.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		Date currentParsed;
		Date timelineParsed;
		try
		{
			currentParsed = sda.parse(sda.format(currentTime));
			timelineParsed = sda.parse(sda.format(timelineTimePost));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return "";
		}
		long nowMillis = currentParsed.getTime();
		long postMillis = timelineParsed.getTime();

		return getFriendlyDateOld(postMillis, nowMillis);
	}

	public static String getDateNow()
	{
		Date dateNow = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdf.format(dateNow);
	}

	/**
	 * @param mmTime : time in milliseconds
	 * @param formatPattern : SimpleDateFormat pattern, or null for yyyyMMddHHmmssSSS
	 */
	public static String formatDate(long mmTime, String formatPattern)
	{
		return formatDate(new Date(mmTime), formatPattern);
	}

	/**
	 * A null pattern falls back to yyyyMMddHHmmssSSS, the layout getDateNow also uses; an invalid
	 * pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String formatDate(Date dtValue, String formatPattern)
	{
		String pattern = (formatPattern == null) ? "yyyyMMddHHmmssSSS" : formatPattern;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(dtValue);
	}

	public static String formatDate(Date dtValue)
	{
		String format = "yyyyMMddHHmmssSSS";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(dtValue);
	}

	/**
	 * Both arguments are epoch milliseconds, with postTime as the past moment. A future postTime
	 * gives a negative delta and lands in the first branch.
	 */
	public static String getFriendlyDate(long postTime, long currentTime)
	{
		String friendlyTime = "";
		// Long division truncates toward zero; 1999 ms gives 1 and -1500 ms gives -1.
		long delta = (currentTime - postTime) / 1000;
		int oneMinute = 60;
		int oneHour = oneMinute * 60;
		int oneDay = oneHour * 24;
		int oneWeek = oneDay * 7;

		// Branches are tried top to bottom, so each sees only deltas that failed every earlier
		// test; for example 45 s gives "45 detik yang lalu", and 150 s gives 150 / 60 = 2, so "2
		// menit yang lalu".
		if (delta < 30)
		{
			friendlyTime = "sesaat lalu";
		}
		else if (delta < oneMinute)
		{
			friendlyTime = delta + " detik yang lalu";
		}
		else if (delta < 2 * oneMinute)
		{
			friendlyTime = "satu menit yang lalu";
		}
		else if (delta < oneHour)
		{
			friendlyTime = delta / oneMinute + " menit yang lalu";
		}
		else if (delta / oneHour == 1)
		{
			friendlyTime = "satu jam yang lalu";
		}
		else if (delta <= oneDay && formatDate(new Date(postTime), "E").equals(formatDate(new Date(currentTime), "E")))
		{
			friendlyTime = formatDate(new Date(postTime), "HH:mm");
		}
		else if (delta <= (oneDay * 2))
		{
			friendlyTime = "kemarin @ " + formatDate(new Date(postTime), "HH:mm");
		}
		else if (delta <= oneWeek)
		{
			friendlyTime = formatDate(new Date(postTime), "E") + " @ " + formatDate(new Date(postTime), "HH:mm");
		}
		else
		{
			friendlyTime = formatDate(new Date(postTime), "M/d/yy HH:mm");
		}

		return friendlyTime;
	}

	/**
	 * Has no relative phrases: any delta up to one day, including a negative one, goes to the
	 * weekday test, so a post a few hours earlier on the same day shows only HH:mm.
	 */
	public static String getFriendlyDateCompact(long postTime, long currentTime)
	{
		String friendlyTime = "";
		long delta = (currentTime - postTime) / 1000;
		int oneMinute = 60;
		int oneHour = oneMinute * 60;
		int oneDay = oneHour * 24;
		int oneWeek = oneDay * 7;

		if (delta <= oneDay && formatDate(new Date(postTime), "E").equals(formatDate(new Date(currentTime), "E")))
		{
			friendlyTime = formatDate(new Date(postTime), "HH:mm");
		}
		else if (delta <= oneWeek)
		{
			friendlyTime = formatDate(new Date(postTime), "E") + " @ " + formatDate(new Date(postTime), "HH:mm");
		}
		else
		{
			friendlyTime = formatDate(new Date(postTime), "M/d/yy HH:mm");
		}

		return friendlyTime;
	}

	/**
	 * For example, a delta of 90000 s gives "kemarin" and 259200 s gives "3 hari yang lalu". At
	 * 2592000 s (30 days) or more, the result is a date.
	 */
	public static String getFriendlyDateOld(long postTime, long currentTime)
	{
		String friendlyTime = "";
		long delta = (currentTime - postTime) / 1000;
		int oneMinute = 60;
		int oneHour = oneMinute * 60;
		int oneDay = oneHour * 24;
		int oneMonth = oneDay * 30;
		int twoDays = 2 * oneDay;

		if (delta < 30)
		{
			friendlyTime = "sesaat lalu";
		}
		else if (delta < oneMinute)
		{
			friendlyTime = delta + " detik yang lalu";
		}
		else if (delta < 2 * oneMinute)
		{
			friendlyTime = "satu menit yang lalu";
		}
		else if (delta < oneHour)
		{
			friendlyTime = delta / oneMinute + " menit yang lalu";
		}
		else if (delta / oneHour == 1)
		{
			friendlyTime = "satu jam yang lalu";
		}
		else if (delta < oneDay)
		{
			friendlyTime = delta / oneHour + " jam yang lalu";
		}
		else if (delta < twoDays)
		{
			friendlyTime = "kemarin";
		}
		else if (delta < oneMonth)
		{
			friendlyTime = delta / oneDay + " hari yang lalu";
		}
		else
		{
			friendlyTime = formatDate(new Date(postTime), "dd MMM HH:mm");
		}

		return friendlyTime;
	}

	/**
	 * The long goes to SimpleDateFormat.format(Object), which takes a Number as epoch
	 * milliseconds; the one formatter switches pattern before each field, giving an unpadded month
	 * 1–12, day 1–31 and a short weekday name.
	 */
	public static DateUtilComponentItem getDateComponentItem(long dtValue)
	{
		DateUtilComponentItem ret = new DateUtilComponentItem();
		String format = "yyyy M d E";
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		sdf.applyPattern("yyyy");
		ret.year = Integer.parseInt(sdf.format(dtValue));
		sdf.applyPattern("M");
		ret.month = Integer.parseInt(sdf.format(dtValue));
		sdf.applyPattern("d");
		ret.day = Integer.parseInt(sdf.format(dtValue));
		sdf.applyPattern("E");
		ret.dow = sdf.format(dtValue);

		return ret;
	}

	public static String getMonthName(int month)
	{
		// Only 1 to 12 map to a name; any other value, including 0, returns null.
		return (month == 1) ? "Januari"
				: (month == 2) ? "Februari"
						: (month == 3) ? "Maret"
								: (month == 4) ? "April"
										: (month == 5) ? "Mei"
												: (month == 6) ? "Juni"
														: (month == 7) ? "July"
																: (month == 8) ? "Augustus"
																		: (month == 9) ? "September"
																				: (month == 10) ? "Oktober"
																						: (month == 11) ? "November"
																								: (month == 12) ? "Desember"
																										: null;
	}

	public static String getCurrentYear()
	{
		DateUtilComponentItem item = getDateComponentItem(System.currentTimeMillis());
		return String.valueOf(item.year);
	}

	public static class DateUtilComponentItem
	{
		public int year;
		public int month;
		public int day;
		public String dow;
	}

	/**
	 * Server time is in seconds
	 * 
	 * @param deviceTimeMillis
	 * @return
	 */
	public static long toServerTime(long deviceTimeMillis)
	{
		// Integer division truncates, e.g. 1999 ms gives 1 s, so toDeviceTime(toServerTime(t))
		// drops the sub-second part.
		return deviceTimeMillis / 1000;
	}

	/**
	 * Server time is in seconds
	 * 
	 * @param serverTime
	 * @return
	 */
	public static long toDeviceTime(long serverTime)
	{
		return serverTime * 1000;
	}
}
