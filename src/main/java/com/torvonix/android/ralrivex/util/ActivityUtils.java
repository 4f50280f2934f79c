/*
 * Launches the ringtone picker and the media-settings screen for result, so the calling activity
 * gets their answers in onActivityResult under request code 4 for the picker and 7 for settings.
 */
package com.torvonix.android.ralrivex.util;

import android.app.Activity;
import android.os.Build;

import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.ui.ringtone.RingSelectActivity;
import com.torvonix.android.ralrivex.ui.ringtone.RingSelectActivity_v3;
import com.torvonix.android.ralrivex.ui.ringtone.RingSettingsActivity;

public class ActivityUtils {

	public static void startRingtone(Activity act, String path,
			MediaSettings media) {

		// On Donut and later RingSelectActivity is used, and on older platforms the _v3 variant is
		// used; both get the same path extra and request code.
		if (Env.getSDKLevel() >= Build.VERSION_CODES.DONUT) {
			System.out.println("RINGSTONE!!!!!!!!!!!!!!!!!!");
		    android.content.Intent intent = new android.content.Intent(act, RingSelectActivity.class);
		    intent.putExtra("SelectedFilePath", path);
			act.startActivityForResult(intent, 4);
		} else {
			android.content.Intent intent = new android.content.Intent(act, RingSelectActivity_v3.class);
		    intent.putExtra("SelectedFilePath", path);
			act.startActivityForResult(intent, 4);
		}
	}

	public static void startMediaSettings(Activity act, MediaSettings media) {
		android.content.Intent intent = new android.content.Intent(act, RingSettingsActivity.class);
		// putExtra only accepts the settings object as one extra if MediaSettings is Parcelable or
		// Serializable.
		intent.putExtra("MediaSetting", media);
		act.startActivityForResult(intent, 7);
	}
}
