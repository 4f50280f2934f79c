/*
 * Returns the display density scale factor from the context's resources.
 */
package com.torvonix.android.ralrivex.util;

import android.content.Context;

public class OurContext {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
