/*
 * Opens the system's wireless settings screen with an implicit Intent started from whatever
 * Context the caller passes.
 */
package com.talbetra.propelling;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ActivityUtils {

	/**
	 * Opens the system's wireless settings.
	 */
	public static void startNetworkSettingActivity(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
