/*
 * A process-wide singleton over one private SharedPreferences file that holds a few app settings:
 * bookkeeping for the feeds dialog (times and id), a flag that silences all clocks, and the last
 * folder browsed for sounds. Each getter reads with a fixed default (0, false, or the external
 * storage root), and each setter commits synchronously, so the value is on disk when the setter
 * returns. The first getInstance call fixes the Context, and later calls ignore their argument.
 */
package com.torvonix.android.ralrivex.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.torvonix.android.ralrivex.util.Utils;

/**
 * App-wide settings kept in the app's private preferences.
 */
public class ConfigManager {

	private static final String PREFS_NAME = "ralrivex_config";
	private static final String KEY_LAST_FEEDS_UPDATE_DIALOG_SHOW_TIME = "last_feeds_update_dialog_show_time";
	private static final String KEY_LAST_FEEDS_DIALOG_ID = "last_feeds_dialog_id";
	private static final String KEY_FEEDS_DIALOG_MODIFIED_TIME = "feeds_dialog_modified_time";
	private static final String KEY_LAST_DO_FEEDS_DIALOG_TIME = "last_do_feeds_dialog_time";
	private static final String KEY_ALL_CLOCK_SILENT = "all_clock_silent";
	private static final String KEY_LAST_MEDIA_FILE_PATH = "last_media_file_path";

	private static ConfigManager instance;
	private SharedPreferences mPrefs;

	/**
	 * The application context is kept, so the singleton never holds an Activity alive.
	 */
	private ConfigManager(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot each build an instance.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	/**
	 * In seconds.
	 */
	public long getLastFeedsUpdateDialogShowTime() {
		return mPrefs.getLong(KEY_LAST_FEEDS_UPDATE_DIALOG_SHOW_TIME, 0);
	}

	public void setLastFeedsUpdateDialogShowTime(long seconds) {
		// commit() writes on the calling thread and returns whether it succeeded; this setter and
		// the others here ignore that result.
		mPrefs.edit().putLong(KEY_LAST_FEEDS_UPDATE_DIALOG_SHOW_TIME, seconds).commit();
	}

	/**
	 * True when id is the feed saved last.
	 */
	public boolean canShowFeedsDialog(long id) {
		// The stored id defaults to 0, so an id of 0 matches before any id has been saved.
		return id == getLastFeedsDialogId();
	}

	public boolean isAllClockSilent() {
		return mPrefs.getBoolean(KEY_ALL_CLOCK_SILENT, false);
	}

	public void setAllClockSilent(boolean silent) {
		mPrefs.edit().putBoolean(KEY_ALL_CLOCK_SILENT, silent).commit();
	}

	/**
	 * The folder the user last picked a sound from; the card's root at first.
	 */
	public String getLastMediaFilePath() {
		// The default is built on each call and never stored, so it follows the current external
		// storage path until setLastMediaFilePath writes a value.
		return mPrefs.getString(KEY_LAST_MEDIA_FILE_PATH,
				Utils.makeSureFilePath(Environment.getExternalStorageDirectory().getPath()));
	}

	public void setLastMediaFilePath(String path) {
		mPrefs.edit().putString(KEY_LAST_MEDIA_FILE_PATH, path).commit();
	}

	public long getFeedsDialogModifiedTime() {
		return mPrefs.getLong(KEY_FEEDS_DIALOG_MODIFIED_TIME, 0);
	}

	public void setFeedsDialogModifiedTime(long time) {
		mPrefs.edit().putLong(KEY_FEEDS_DIALOG_MODIFIED_TIME, time).commit();
	}

	public long getLastFeedsDialogId() {
		return mPrefs.getLong(KEY_LAST_FEEDS_DIALOG_ID, 0);
	}

	public void setLastFeedsDialogId(long id) {
		mPrefs.edit().putLong(KEY_LAST_FEEDS_DIALOG_ID, id).commit();
	}

	public long getLastDoFeedsDialogTime() {
		return mPrefs.getLong(KEY_LAST_DO_FEEDS_DIALOG_TIME, 0);
	}

	public void setLastDoFeedsDialogTime(long time) {
		mPrefs.edit().putLong(KEY_LAST_DO_FEEDS_DIALOG_TIME, time).commit();
	}
}
