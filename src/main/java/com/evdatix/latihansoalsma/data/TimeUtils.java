/*
 * Formats durations given in seconds, and timestamps given in milliseconds, as text.
 */
package com.evdatix.latihansoalsma.data;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils 
{
	/**
	 * Hours wrap at 24 and days are dropped, so 3725 gives "1:02:05", 59 gives "00:59" and 90000
	 * gives "1:00:00".
	 */
	public static String formatDuration(long duration)
	{
		long s = duration % 60;
		long m = (duration / 60) % 60;
		long h = (duration / (60 * 60)) % 24;
		String sh = h > 0 ? String.valueOf(h) : "";
		String ss = s < 10 ? "0"+String.valueOf(s) : String.valueOf(s);
		String sm = m < 10 ? "0"+String.valueOf(m) : String.valueOf(m);
		return h > 0 ? String.format("%s:%s:%s", sh, sm, ss) : String.format("%s:%s", sm, ss);
	}
	
	public static String formatTimestamp(Long timeStamp, String format)
	{
		return formatDate(timeStamp, format == null ? "yyyyMMddHHmmssSSS" : format);
	}
	
	/**
	 * timeStamp is unboxed, so it must not be null; the default pattern uses the 12-hour clock
	 * with no AM/PM marker.
	 */
	public static String formatDate(Long timeStamp, String format)
	{
		String pattern = format == null ? "yyyyMMdd hh:mm:ss" : format;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.format(new Date(timeStamp));
	}
}
