/*
 * Checks how the alarm player logic plays a MediaSettings under Robolectric. It falls back to the
 * default ringtone when a path cannot be opened. The ring length cuts, loops or ends the sound,
 * crescendo raises the volume step by step, and a player error stops playback with its code. Each
 * test starts a fresh process so the singleton is built anew, and installs a listener that writes
 * every callback into events. Time moves only when the test idles the main looper, and a sound
 * opens only after RingHost.sound has given its path a length.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.torvonix.android.ralrivex.logic.IAlarmPlayLogic;
import com.torvonix.android.ralrivex.logic.impl.AlarmPlayLogicImpl;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.util.DefaultRingtoneUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules of AlarmPlayLogicImpl that the ring settings, the pickers and the alarm rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPlayTest {
	/**
	 * A card path that the player can open only after RingHost.sound has registered it.
	 */
	private static final String SONG = "/sdcard/Music/song.mp3";

	/**
	 * The singleton from getInstance; because freshProcess runs first, each test gets one built on
	 * its own application context.
	 */
	private IAlarmPlayLogic logic;
	private String defaultRingtone;
	/**
	 * Listener callbacks in the order they arrive, as "start <length>", "over <max>", "stop" or
	 * "error <code>"; tests clear it between plays to compare one play at a time.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Must precede getInstance, or an instance kept from an earlier test, with its old context
		// and listener, would be handed back.
		RingHost.freshProcess();
		Context app = RuntimeEnvironment.getApplication();
		// Element 1 of the pair is the path or URI the player opens; RingSettingsTest shows
		// element 0 as the label text.
		defaultRingtone = DefaultRingtoneUtils.getDefaultRingtone(app)[1];
		logic = AlarmPlayLogicImpl.getInstance(app);
		// records what it hears and, like BasicMediaAdapter, stops again when told of a stop
		logic.setPlayerListener(new AlarmPlayLogicImpl.PlayerListener() {
			public void onPlayerStop(int error) {
				events.add("error " + error);
			}

			public void onPlayerStop() {
				events.add("stop");
				logic.stop();
			}

			public void onDurationOverMaxMillis(long max) {
				events.add("over " + max);
			}

			public void onPlayerStart(long length) {
				events.add("start " + length);
			}

			public void onBeforeStop() {
			}
		});
	}

	@Test
	public void anUnopenableRingtoneFallsBackToTheDefault() {
		// Nothing is registered yet, not even the default ringtone, so the fallback fails as well:
		// nothing plays and the listener hears exactly one unknown-error code.
		logic.play(settings("content://media/external/audio/media/404", 0));
		assertFalse(logic.isPlaying());
		assertEquals(Arrays.asList("error " + MediaPlayer.MEDIA_ERROR_UNKNOWN), events);

		// With the default now openable, both an unopenable URI and a null path end on the
		// default, reporting its 4000 ms length.
		RingHost.sound(defaultRingtone, 4000);
		String[] paths = { "content://media/external/audio/media/404", null };
		for (String path : paths) {
			logic.play(settings(path, 0));
			assertTrue(logic.isPlaying());
			assertEquals(defaultRingtone, RingHost.lastPlayer().getSourceUri().toString());
			assertTrue(RingHost.lastPlayer().isReallyPlaying());
			assertEquals(4000, logic.getFileDuration());
		}
	}

	@Test
	public void theRingLengthCutsLoopsOrPlaysOnce() {
		RingHost.sound(SONG, 10000);

		// A 3000 ms ring on a 10000 ms sound: the player loops, "over 3000" follows "start 10000",
		// and the cut lands exactly at 3000 ms, still playing after 2999 and stopped one
		// millisecond later.
		logic.play(settings(SONG, 3000));
		MediaPlayer cut = RingHost.players.get(RingHost.players.size() - 1);
		assertTrue(cut.isLooping());
		assertEquals(Arrays.asList("start 10000", "over 3000"), events);
		idle(2999);
		assertTrue(logic.isPlaying());
		idle(1);
		assertFalse(logic.isPlaying());
		// The cut player is released (END), not only paused, and the listener hears one stop.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(cut).getState());
		assertEquals(Arrays.asList("start 10000", "over 3000", "stop"), events);

		events.clear();
		// Duration -1 rings until stopped: after 60000 ms, six times the sound's length, it still
		// plays, and only the explicit stop adds "stop".
		logic.play(settings(SONG, -1));
		idle(60000);
		assertTrue(RingHost.lastPlayer().isReallyPlaying());
		logic.stop();
		assertEquals(Arrays.asList("start 10000", "stop"), events);

		events.clear();
		// Duration 0 plays once without looping and ends by itself at the sound's 10000 ms.
		logic.play(settings(SONG, 0));
		assertFalse(RingHost.players.get(RingHost.players.size() - 1).isLooping());
		idle(10000);
		assertFalse(logic.isPlaying());
		assertEquals(Arrays.asList("start 10000", "stop"), events);
		// Stopping after the sound has already ended adds no second "stop".
		logic.stop();
		assertEquals(Arrays.asList("start 10000", "stop"), events);
	}

	@Test
	public void crescendoRisesToTheVolumeAndAnErrorStopsWithItsCode() {
		RingHost.sound(SONG, 60000);
		// Volume 40 with crescendo: the player starts at 0.05, reads 0.20 after 3000 ms and 0.40,
		// the set volume, after 13000 ms.
		MediaSettings ms = settings(SONG, -1);
		ms.setVolumeValue(40);
		ms.setCresc(true);
		logic.play(ms);
		ShadowMediaPlayer player = RingHost.lastPlayer();
		assertEquals(0.05f, player.getLeftVolume(), 0.001f);
		idle(3000);
		assertEquals(0.20f, player.getLeftVolume(), 0.001f);
		idle(10000);
		assertEquals(0.40f, player.getLeftVolume(), 0.001f);

		events.clear();
		// A server-died error ends playback; the listener hears the stop first and then the error
		// with its code.
		player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertFalse(logic.isPlaying());
		assertEquals(Arrays.asList("stop", "error " + MediaPlayer.MEDIA_ERROR_SERVER_DIED), events);
	}

	/**
	 * Every play uses volume 80 with silent ring set; only the path and the ring length vary
	 * between cases.
	 */
	private static MediaSettings settings(String path, long duration) {
		MediaSettings ms = new MediaSettings();
		ms.setRingtonePath(path);
		ms.setVolumeValue(80);
		ms.setSilentRing(true);
		ms.setDuration(duration);
		return ms;
	}

	/**
	 * Moves the main looper's clock forward by ms and runs whatever falls due, which is how the
	 * cuts and crescendo steps happen without real waiting.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
