/*
 * Reads and writes the strike preferences and keeps one system alarm in step with them. enabled
 * and disabled commit their change first and then call schedule, which reads the stored switch and
 * hour flags back to find the next alarm time. The alarm broadcasts ACTION_STRIKE to this app
 * only; BaseAlarmReceiver handles it and calls schedule again, so each alarm sets the one after
 * it. getStrikeMediaSettings builds the sound to play, taking the voice from a chosen installed
 * package when that package holds the resource, and otherwise using the app's own sound.
 */
package com.torvonix.android.ralrivex.logic.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ralrivex.works.talbetra.R;
import com.torvonix.android.ralrivex.logic.IStrikeLogic;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.model.StrikePackage;

import java.util.Calendar;

/**
 * The hourly announcement: on/off, 24 hour flags, volume and voice package in the app's private
 * preferences, and an AlarmManager alarm at the next flagged whole hour.
 */
public class StrikeLogicImpl implements IStrikeLogic {

	/**
	 * BaseAlarmReceiver matches the broadcast on this exact string, so both must stay equal.
	 */
	public static final String ACTION_STRIKE = "com.ralrivex.works.talbetra.ACTION_STRIKE";

	/**
	 * The raw resource name looked up inside a voice package; it is also used as the ringtone
	 * name.
	 */
	private static final String STRIKE_RES_NAME = "ralrivex_strike";

	/**
	 * This is the same string as STRIKE_RES_NAME, but here it names the preferences file.
	 */
	private static final String PREFS_NAME = "ralrivex_strike";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_HOURS = "hours";
	private static final String KEY_VOLUME = "volume";
	private static final String KEY_PACKAGE_TYPE = "package_type";
	private static final String KEY_PACKAGE_NAME = "package_name";

	/**
	 * Typed as the interface; BaseAlarmReceiver casts it back to StrikeLogicImpl to reach
	 * schedule.
	 */
	private static IStrikeLogic instance;
	private Context mContext;

	private StrikeLogicImpl(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized IStrikeLogic getInstance(Context context) {
		if (instance == null) {
			instance = new StrikeLogicImpl(context);
		}
		return instance;
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean isEnabled() {
		return getPrefs().getBoolean(KEY_ENABLED, false);
	}

	@Override
	public void enabled(boolean[] hoursOfDay) {
		// Stored as 24 characters, '1' for a flagged hour.
		StringBuilder sb = new StringBuilder();
		// hoursOfDay needs at least 24 entries, with index 0 for midnight; a shorter array throws
		// before anything is saved.
		for (int i = 0; i < 24; i++) {
			sb.append(hoursOfDay[i] ? '1' : '0');
		}
		// The commit must come before schedule, because schedule reads the flags and the switch
		// back from the preferences.
		getPrefs().edit().putString(KEY_HOURS, sb.toString()).putBoolean(KEY_ENABLED, true).commit();
		schedule();
	}

	@Override
	public void disabled() {
		// The hour flags stay stored; schedule then sees the switch off and cancels the alarm.
		getPrefs().edit().putBoolean(KEY_ENABLED, false).commit();
		schedule();
	}

	@Override
	public boolean[] getHourOfDayStates() {
		boolean[] hours = new boolean[24];
		// Until enabled has run once there is no string, and all 24 hours read as false; enabled
		// always writes exactly 24 characters.
		String s = getPrefs().getString(KEY_HOURS, null);
		if (s != null) {
			for (int i = 0; i < 24; i++) {
				hours[i] = s.charAt(i) == '1';
			}
		}
		return hours;
	}

	/**
	 * Sets the alarm at the next whole hour whose flag is set, or cancels it when the strike is
	 * off or no hour is set.
	 */
	public void schedule() {
		// A value of 0 means no hour was found, and the alarm is cancelled.
		long next = 0;
		if (isEnabled()) {
			boolean[] hours = getHourOfDayStates();
			Calendar c = Calendar.getInstance();
			// Truncating to the current whole hour and then stepping forward before each test
			// means the current hour is never chosen; e.g. at 14:35 with only hour 9 flagged,
			// steps 15 to 23 and 0 to 9 give 9:00 the next day on the 19th step.
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Twenty-four steps also reach the current hour of the next day, so a single flag on
			// 14 seen at 14:35 yields tomorrow's 14:00.
			for (int i = 0; i < 24; i++) {
				c.add(Calendar.HOUR_OF_DAY, 1);
				// Calendar.add rolls the day over at midnight, so HOUR_OF_DAY always indexes 0 to
				// 23.
				if (hours[c.get(Calendar.HOUR_OF_DAY)]) {
					next = c.getTimeInMillis();
					break;
				}
			}
		}

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_STRIKE);
		// Setting the package limits delivery of the broadcast to this app.
		intent.setPackage(mContext.getPackageName());
		// The same request code and intent give the same PendingIntent on every call, so set
		// replaces the earlier alarm and cancel removes it.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		if (next > 0) {
			// RTC_WAKEUP takes wall-clock time and wakes the device; on newer API levels the
			// platform may deliver a set alarm somewhat late.
			am.set(AlarmManager.RTC_WAKEUP, next, pi);
		} else {
			am.cancel(pi);
		}
	}

	@Override
	public MediaSettings getStrikeMediaSettings() {
		// Sound on and duration 0 mean the clip plays once for its own length; the volume defaults
		// to 80 if none was ever stored.
		MediaSettings ms = new MediaSettings();
		ms.setVolumeValue(getPrefs().getInt(KEY_VOLUME, 80));
		ms.setSilentRing(true);
		ms.setDuration(0);
		ms.setRingtoneName(STRIKE_RES_NAME);
		// The default path points at the app's own raw sound.
		String path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.ralrivex_strike;
		StrikePackage strikePackage = getStrikePackage();
		// For a type 1 package, the raw resource of that name inside the package is used when it
		// exists; a resource id of 0 or a missing package leaves the default path in place.
		if (strikePackage.getType() == 1) {
			try {
				String packageName = strikePackage.getPackageName();
				Context packageContext = mContext.createPackageContext(packageName, 0);
				int id = packageContext.getResources().getIdentifier(STRIKE_RES_NAME, "raw", packageName);
				if (id != 0) {
					path = "android.resource://" + packageName + "/" + id;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// The failure is only logged, and the app's own sound is kept.
				e.printStackTrace();
			}
		}
		ms.setRingtonePath(path);
		return ms;
	}

	@Override
	public void setVolume(int percent) {
		// The value is stored exactly as given, with no clamping; getStrikeMediaSettings reads it
		// back.
		getPrefs().edit().putInt(KEY_VOLUME, percent).commit();
	}

	@Override
	public StrikePackage getStrikePackage() {
		SharedPreferences sp = getPrefs();
		StrikePackage strikePackage = new StrikePackage();
		// Never set gives type 0 and a null package name.
		strikePackage.setType(sp.getInt(KEY_PACKAGE_TYPE, 0));
		strikePackage.setPackageName(sp.getString(KEY_PACKAGE_NAME, null));
		return strikePackage;
	}

	@Override
	public void setStrikePackage(StrikePackage strikePackage) {
		// Both fields go in one commit; the alarm is not rescheduled here.
		getPrefs().edit().putInt(KEY_PACKAGE_TYPE, strikePackage.getType())
				.putString(KEY_PACKAGE_NAME, strikePackage.getPackageName()).commit();
	}

	@Override
	public boolean isStrikePackageInstalled(StrikePackage strikePackage) {
		// Type 0 needs no other app, and any other type is checked by its package name.
		if (strikePackage.getType() == 0) {
			return true;
		}
		try {
			mContext.getPackageManager().getPackageInfo(strikePackage.getPackageName(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
