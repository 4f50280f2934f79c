/*
 * Reads and writes a clock template's sound settings in SharedPreferences under keys of the form
 * "ms_<tid>_<field>". getNotNullMediaSettingsByTid always returns a fresh object, filled with
 * defaults (the app's bundled alarm sound, volume 80, sound on, no vibration, no rising volume,
 * 60000 ms) while that type has no saved volume key. updateByTemplateType writes all seven fields
 * in one synchronous commit. The single instance keeps only the application context.
 */
package com.torvonix.android.ralrivex.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvonix.android.ralrivex.logic.IMediaSettingsLogic;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.util.DefaultRingtoneUtils;

/**
 * Keeps one MediaSettings per template type in the app's private preferences.
 */
public class MediaSettingsLogicImpl implements IMediaSettingsLogic {

	/**
	 * Name of the preferences file; renaming it leaves every saved setting unreachable.
	 */
	private static final String PREFS_NAME = "ralrivex_media_settings";

	private static MediaSettingsLogicImpl instance;
	private Context mContext;

	private MediaSettingsLogicImpl(Context context) {
		// The application context is held, so the long-lived singleton does not keep an Activity
		// alive.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance; later calls ignore their
	 * context argument.
	 */
	public static synchronized MediaSettingsLogicImpl getInstance(Context context) {
		if (instance == null) {
			instance = new MediaSettingsLogicImpl(context);
		}
		return instance;
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * E.g. tid 3 and "volume" give "ms_3_volume".
	 */
	private static String key(int tid, String name) {
		return "ms_" + tid + "_" + name;
	}

	@Override
	public MediaSettings getNotNullMediaSettingsByTid(int tid) {
		SharedPreferences sp = getPrefs();
		MediaSettings ms = new MediaSettings();
		ms.setTemplateType(tid);
		// Only the volume key marks a saved set; updateByTemplateType always writes it together
		// with the other six keys.
		if (!sp.contains(key(tid, "volume"))) {
			String[] ringtone = DefaultRingtoneUtils.getDefaultRingtone(mContext);
			ms.setRingtoneName(ringtone[0]);
			ms.setRingtonePath(ringtone[1]);
			ms.setVolumeValue(80);
			ms.setSilentRing(true);
			ms.setVibrate(false);
			ms.setCresc(false);
			ms.setDuration(60000L);
			return ms;
		}
		// These fallbacks apply only to keys missing from a partly written file; the name and path
		// then fall back to null, not to the bundled sound.
		ms.setRingtoneName(sp.getString(key(tid, "ringtone_name"), null));
		ms.setRingtonePath(sp.getString(key(tid, "ringtone_path"), null));
		ms.setVolumeValue(sp.getInt(key(tid, "volume"), 80));
		ms.setSilentRing(sp.getBoolean(key(tid, "silent_ring"), true));
		ms.setVibrate(sp.getBoolean(key(tid, "vibrate"), false));
		ms.setCresc(sp.getBoolean(key(tid, "cresc"), false));
		ms.setDuration(sp.getLong(key(tid, "duration"), 60000L));
		return ms;
	}

	@Override
	public boolean updateByTemplateType(MediaSettings settings) {
		// A null argument writes nothing and reports false.
		if (settings == null) {
			return false;
		}
		int tid = settings.getTemplateType();
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key(tid, "ringtone_name"), settings.getRingtoneName());
		editor.putString(key(tid, "ringtone_path"), settings.getRingtonePath());
		editor.putInt(key(tid, "volume"), settings.getVolumeValue());
		editor.putBoolean(key(tid, "silent_ring"), settings.isSilentRing());
		editor.putBoolean(key(tid, "vibrate"), settings.isVibrate());
		editor.putBoolean(key(tid, "cresc"), settings.isCresc());
		editor.putLong(key(tid, "duration"), settings.getDuration());
		// commit writes synchronously, and its success flag is returned to the caller.
		return editor.commit();
	}
}
