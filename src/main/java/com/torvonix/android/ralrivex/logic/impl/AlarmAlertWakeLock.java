/*
 * Holds a wake lock that turns the screen on and a keyguard lock, from disableKeyguard until
 * enableKeyguard. Each lock is created only while its field is null, so repeated disableKeyguard
 * calls acquire nothing more. enableKeyguard releases both and clears the fields, so the pair can
 * be used again.
 */
package com.torvonix.android.ralrivex.logic.impl;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen and lifts the keyguard while an alarm rings.
 */
public class AlarmAlertWakeLock {
	private static final String TAG = "AlarmAlertWakeLock";

	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;

	public AlarmAlertWakeLock(Context context) {
		mContext = context;
	}

	public void disableKeyguard(Activity activity) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// The full wake lock turns the screen on when acquired and keeps it lit for a short
			// time after release.
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
			mWakeLock.acquire();
		}
		if (mKeyguardLock == null) {
			// The keyguard service comes from the activity, while the power service comes from the
			// stored context.
			KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = km.newKeyguardLock(TAG);
			mKeyguardLock.disableKeyguard();
		}
	}

	/**
	 * Undoes disableKeyguard; does nothing when already undone.
	 */
	public void enableKeyguard() {
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
