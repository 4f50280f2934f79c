package com.torvonix.android.ralrivex.util;

import android.content.Context;

import com.zd.upload.CMUpUtils;

public class VersionUtils {

	/**
	 * The app's versionName, null when the package manager does not know it.
	 */
	public static String getVersionName(Context context) {
		// Looked up by this app's own package name.
		return CMUpUtils.getSWVersionName(context, context.getPackageName());
	}
}
