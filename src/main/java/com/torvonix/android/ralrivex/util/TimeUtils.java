package com.torvonix.android.ralrivex.util;

import android.content.Context;

import java.util.Calendar;

public class TimeUtils {

	/**
	 * Whether the time, in seconds since 1970, falls on today's calendar day.
	 */
	public static boolean isToday(long seconds) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		// Seconds, not milliseconds, so the value is multiplied by 1000 for Calendar.
		c.setTimeInMillis(seconds * 1000);
		return c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The length as mm:ss, e.g. 65000 gives 01:05.
	 */
	public static String getTimeDescription(Context context, long millis) {
		long seconds = millis / 1000;
		// Minutes are not capped at 60; 3725000 ms gives 62:05.
		return pad(seconds / 60) + ":" + pad(seconds % 60);
	}

	private static String pad(long n) {
		return n < 10 ? "0" + n : "" + n;
	}
}
