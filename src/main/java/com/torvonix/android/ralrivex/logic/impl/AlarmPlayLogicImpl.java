/*
 * Drives one alarm playback at a time: play and playOnceByDefaultVolume first call stop, then open
 * a MediaPlayer on the alarm stream, start repeating vibration, or both, and report through an
 * optional PlayerListener. A Handler on the main looper runs two runnables: one raises the volume
 * in crescendo steps and one cuts playback after the settings' duration. stop removes both
 * runnables and releases the player and the vibrator. mPlayer and mVibrating together make up
 * isPlaying, and the completion and error callbacks act only while their player is still the
 * current one.
 */
package com.torvonix.android.ralrivex.logic.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.torvonix.android.ralrivex.logic.IAlarmPlayLogic;
import com.torvonix.android.ralrivex.logic.impl.exception.NoMediaEffectException;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.util.DefaultRingtoneUtils;

/**
 * Plays one MediaSettings at a time: sound through MediaPlayer on the alarm stream, vibration
 * through Vibrator. Crescendo steps and the duration cut run on the main looper.
 */
public class AlarmPlayLogicImpl implements IAlarmPlayLogic {
	/**
	 * Percent volume used by playOnceByDefaultVolume.
	 */
	private static final int DEFAULT_VOLUME = 80;
	/**
	 * Crescendo: the volume rises by CRESC_STEP percent every CRESC_DELAY ms up to the target.
	 */
	private static final int CRESC_STEP = 5;
	private static final long CRESC_DELAY = 1000;
	/**
	 * No delay, 1 s on, 1 s off; play repeats it from index 0 until cancel.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };

	private static AlarmPlayLogicImpl sInstance;

	private Context mContext;
	private Handler mHandler;
	private Vibrator mVibrator;
	private PlayerListener mListener;

	private MediaPlayer mPlayer;
	private boolean mVibrating = false;
	private long mFileDuration = 0;
	private int mVolume;
	private int mCurrVolume;
	private boolean mCresc = false;

	private Runnable mStopRunnable = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	private Runnable mCrescRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPlayer == null) {
				return;
			}
			// Example: a target of 80 starting at 5 goes 10, 15, ... 80, one step per second,
			// about 15 s in all; min keeps the last step from overshooting a target that is not a
			// multiple of 5.
			mCurrVolume = Math.min(mCurrVolume + CRESC_STEP, mVolume);
			setPlayerVolume(mCurrVolume);
			if (mCurrVolume < mVolume) {
				mHandler.postDelayed(this, CRESC_DELAY);
			} else {
				mCresc = false;
			}
		}
	};

	private AlarmPlayLogicImpl(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static IAlarmPlayLogic getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AlarmPlayLogicImpl(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void setPlayerListener(PlayerListener listener) {
		mListener = listener;
	}

	@Override
	public void play(MediaSettings settings) {
		stop();
		// Sound plays only when isSilentRing() is true. The exception comes after stop(), so any
		// earlier playback has already ended when it is thrown.
		if (!settings.isSilentRing() && !settings.isVibrate()) {
			throw new NoMediaEffectException();
		}
		if (settings.isVibrate()) {
			mVibrator.vibrate(VIBRATE_PATTERN, 0);
			mVibrating = true;
		}
		if (settings.isSilentRing()) {
			MediaPlayer mp = openPlayer(settings.getRingtonePath());
			if (mp == null) {
				// The chosen sound is missing or cannot be opened: the app's own alarm rings instead.
				mp = openPlayer(DefaultRingtoneUtils.getDefaultRingtone(mContext)[1]);
			}
			// While vibration runs, a sound that fails to open is not reported; playback goes on
			// as vibration only, and onStarted still fires.
			if (mp == null && !mVibrating) {
				onOpenFailed();
				return;
			}
			if (mp != null) {
				startPlayer(mp, settings.getVolumeValue(), settings.isCresc(), settings.getDuration());
			}
		}
		// Reached with vibration only, sound only, or both; mFileDuration stays 0 when no player
		// started, so onPlayerStart then reports 0.
		onStarted(settings.getDuration());
	}

	@Override
	public void playOnceByDefaultVolume(String path) {
		stop();
		MediaPlayer mp = openPlayer(path);
		if (mp == null) {
			onOpenFailed();
			return;
		}
		startPlayer(mp, DEFAULT_VOLUME, false, 0);
		onStarted(0);
	}

	@Override
	public void previewVolume(int percent) {
		// Uses the strike's sound and flags with the given volume. Because the call goes through
		// play, it stops whatever is playing and can throw NoMediaEffectException.
		MediaSettings settings = StrikeLogicImpl.getInstance(mContext).getStrikeMediaSettings();
		settings.setVolumeValue(percent);
		play(settings);
	}

	@Override
	public void updatePlayingVolume(int percent) {
		// mVolume is the target the crescendo climbs to. Example: rising at 30 toward 80, a call
		// with 50 keeps 30 and the runnable goes on to 50; a call with 20 drops to 20 at once, and
		// the next tick ends the crescendo.
		mVolume = percent;
		if (mPlayer != null) {
			// A crescendo below the new volume keeps rising to it; otherwise the volume is set now.
			if (!mCresc || mCurrVolume > percent) {
				mCurrVolume = percent;
			}
			setPlayerVolume(mCurrVolume);
		}
	}

	@Override
	public void stop() {
		// onBeforeStop fires on every call, even when nothing plays, while onPlayerStop below
		// fires only if something was playing.
		if (mListener != null) {
			mListener.onBeforeStop();
		}
		// Removed first, so a pending cut or crescendo tick cannot act on the playback that play
		// starts next.
		mHandler.removeCallbacks(mStopRunnable);
		mHandler.removeCallbacks(mCrescRunnable);
		boolean wasPlaying = isPlaying();
		// The state is cleared before onPlayerStop, so a stop() called from the listener finds
		// nothing playing.
		if (mPlayer != null) {
			MediaPlayer mp = mPlayer;
			mPlayer = null;
			mp.release();
		}
		if (mVibrating) {
			mVibrating = false;
			mVibrator.cancel();
		}
		mFileDuration = 0;
		mCresc = false;
		if (wasPlaying && mListener != null) {
			mListener.onPlayerStop();
		}
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null || mVibrating;
	}

	@Override
	public long getFileDuration() {
		return mFileDuration;
	}

	/**
	 * A file path, or a content: or android.resource: URI; null when it cannot be opened.
	 */
	private MediaPlayer openPlayer(String path) {
		if (path == null) {
			return null;
		}
		MediaPlayer mp = new MediaPlayer();
		try {
			Uri uri = Uri.parse(path);
			// A plain file path has no scheme and goes to the String overload; a URI is resolved
			// through the context.
			if (uri.getScheme() == null) {
				mp.setDataSource(path);
			} else {
				mp.setDataSource(mContext, uri);
			}
			mp.setAudioStreamType(AudioManager.STREAM_ALARM);
			// prepare() is synchronous, so opening blocks the caller until the media is ready; on
			// any failure the player is released before null is returned.
			mp.prepare();
			return mp;
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
			return null;
		}
	}

	/**
	 * duration: -1 loops until stopped, 0 plays once, above 0 loops until the cut in onStarted.
	 */
	private void startPlayer(MediaPlayer mp, int volume, boolean cresc, long duration) {
		mPlayer = mp;
		mFileDuration = mp.getDuration();
		mVolume = volume;
		// No crescendo at volume 0. Otherwise it starts at 5 percent, or at the target when that
		// is lower: a target of 3 starts at 3, and the first tick ends the crescendo.
		mCresc = cresc && volume > 0;
		mCurrVolume = mCresc ? Math.min(CRESC_STEP, volume) : volume;
		setPlayerVolume(mCurrVolume);
		// Both -1 and positive durations loop, so the completion listener fires only for duration
		// 0, the play-once case.
		mp.setLooping(duration != 0);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Ignores a callback from a player that is no longer the current one.
				if (player == mPlayer) {
					stop();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				// stop() fires onPlayerStop() first, then onPlayerStop(what) follows with the
				// error code; returning true marks the error as handled, so no completion callback
				// follows.
				if (player == mPlayer) {
					stop();
					if (mListener != null) {
						mListener.onPlayerStop(what);
					}
				}
				return true;
			}
		});
		mp.start();
		if (mCresc) {
			mHandler.postDelayed(mCrescRunnable, CRESC_DELAY);
		}
	}

	private void onStarted(long duration) {
		// The cut is timed from this call. Durations 0 and -1 set no cut.
		if (duration > 0) {
			mHandler.postDelayed(mStopRunnable, duration);
		}
		if (mListener != null) {
			mListener.onPlayerStart(mFileDuration);
			// Example: a 90000 ms file under a 60000 ms limit triggers
			// onDurationOverMaxMillis(60000).
			if (duration > 0 && mFileDuration > duration) {
				mListener.onDurationOverMaxMillis(duration);
			}
		}
	}

	private void onOpenFailed() {
		if (mListener != null) {
			mListener.onPlayerStop(MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}

	/**
	 * Maps percent to MediaPlayer's 0..1 gain on both channels, so 80 gives 0.8; callers call it
	 * only while mPlayer is set.
	 */
	private void setPlayerVolume(int percent) {
		float v = percent / 100f;
		mPlayer.setVolume(v, v);
	}
}
