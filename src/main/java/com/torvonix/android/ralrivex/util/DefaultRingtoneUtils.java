/*
 * Builds the localized name and the android.resource URI of the app's bundled alarm sound.
 */
package com.torvonix.android.ralrivex.util;

import android.content.Context;

import com.ralrivex.works.talbetra.R;

public class DefaultRingtoneUtils {

	/**
	 * {name, path} of the app's own alarm sound.
	 */
	public static String[] getDefaultRingtone(Context context) {
		String name = context.getString(R.string.str_default_ringtone);
		String path = "android.resource://" + context.getPackageName() + "/" + R.raw.ralrivex_alarm;
		// Index 0 is the name and index 1 the path, the order MediaSettingsLogicImpl reads them
		// in.
		return new String[] { name, path };
	}
}
