package com.torvonix.android.ralrivex.logic;

import com.torvonix.android.ralrivex.model.MediaSettings;

/**
 * Plays one thing at a time. Both play methods stop whatever played before.
 */
public interface IAlarmPlayLogic {
	/**
	 * Stops what plays, then vibrates and plays the ringtone as the settings ask; throws
	 * NoMediaEffectException when they ask for neither.
	 */
	public void play(MediaSettings settings);

	public void stop();

	public boolean isPlaying();

	/**
	 * Plays the strike sound once at the given volume.
	 */
	public void previewVolume(int percent);

	/**
	 * Percent. While a crescendo runs, it keeps rising up to the new value.
	 */
	public void updatePlayingVolume(int percent);

	public void playOnceByDefaultVolume(String path);

	/**
	 * The length in ms of the loaded sound, 0 when none is loaded.
	 */
	public long getFileDuration();

	public void setPlayerListener(PlayerListener listener);

	public interface PlayerListener {
		/**
		 * Playback failed; state is the player's error code.
		 */
		public void onPlayerStop(int state);

		/**
		 * Playback ended, whether by stop, completion or the duration cut.
		 */
		public void onPlayerStop();

		/**
		 * The sound is longer than the allowed time and will be cut at maxDurationMillis.
		 */
		public void onDurationOverMaxMillis(long maxDurationMillis);

		public void onPlayerStart(long durationMillis);

		/**
		 * Called at the start of every stop, even when nothing plays.
		 */
		public void onBeforeStop();
	}
}
