package com.torvonix.android.ralrivex.util;

import android.content.Context;

import com.ralrivex.works.talbetra.R;

public class TimeDistanceUtils {

	/**
	 * The length in at most units units, largest first, units that are 0 left out; e.g. 3000 ms
	 * and 1 give "3 seconds".
	 */
	public static String getUnitTimeString(Context context, long millis, int units) {
		// Hours are not capped at 24; 90061000 ms gives 25, 1, 1.
		long[] values = { millis / 3600000, millis / 60000 % 60, millis / 1000 % 60 };
		int[] formats = { R.string.common_some_hour, R.string.common_some_minute, R.string.common_some_second };
		StringBuilder sb = new StringBuilder();
		int used = 0;
		for (int i = 0; i < values.length && used < units; i++) {
			if (values[i] > 0) {
				if (used > 0) {
					sb.append(" ");
				}
				sb.append(context.getString(formats[i], values[i]));
				used++;
			}
		}
		// When every unit is 0, as under one second, the result is "0 seconds".
		if (used == 0) {
			sb.append(context.getString(R.string.common_some_second, 0L));
		}
		return sb.toString();
	}
}
