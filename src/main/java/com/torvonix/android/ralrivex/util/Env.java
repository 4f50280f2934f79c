/*
 * Static readers of device facts: the build display string, API level and model, the current
 * locale's country code, and the app's version name through VersionUtils.
 */
package com.torvonix.android.ralrivex.util;

import android.content.Context;
import android.os.Build;

public class Env {

	public static String getRom() {
		return Build.DISPLAY;
	}

	public static int getSDKLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static String getModels() {
		return Build.MODEL;
	}

	public static String getCounty(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getVersion(Context context) {
		return VersionUtils.getVersionName(context);
	}
}
