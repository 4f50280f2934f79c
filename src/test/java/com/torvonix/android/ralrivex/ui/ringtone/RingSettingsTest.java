/*
 * Exercises RingSettingsActivity under Robolectric. The tests cover editing the volume, three
 * checkboxes and the ring length, and saving for a template. They also cover the preview and its
 * cut, the strike sound played while the volume is dragged, and refusals when no effect is on.
 * Further cases are back, a ringtone missing from the card, and persistence across a process
 * restart. Settings come from MediaSettingsLogicImpl for template 11 and enter as the MediaSetting
 * extra; savedBy reads the same extra from the result intent. Timed behavior advances only when
 * the main looper is idled, and sounds the preview must open are registered first with
 * RingHost.sound.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrivex.works.talbetra.ClockSettingActivity;
import com.ralrivex.works.talbetra.R;
import com.torvonix.android.ralrivex.logic.impl.MediaSettingsLogicImpl;
import com.torvonix.android.ralrivex.model.MediaSettings;
import com.torvonix.android.ralrivex.util.DefaultRingtoneUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingSettingsTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		RingHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void clockRingSettingsAreEditedAndSavedForItsTemplate() {
		// Tapping linearLayout1 on the clock screen starts ring settings with request code 7, and
		// that intent builds the ring screen.
		ClockSettingActivity clock = Robolectric.buildActivity(ClockSettingActivity.class).setup().get();
		clock.findViewById(R.id.linearLayout1).performClick();
		IntentForResult open = shadowOf(clock).getNextStartedActivityForResult();
		assertEquals(7, open.requestCode);
		RingSettingsActivity ring = Robolectric.buildActivity(RingSettingsActivity.class, open.intent).setup().get();

		SeekBar seek = (SeekBar) ring.findViewById(R.id.seek);
		// Template 11 opens at volume 80; the sound icon mutes to 0 and a second tap restores the
		// 40 set before.
		assertEquals(80, seek.getProgress());
		seek.setProgress(40);
		ring.findViewById(R.id.sound_ico).performClick();
		assertEquals(0, seek.getProgress());
		ring.findViewById(R.id.sound_ico).performClick();
		assertEquals(40, seek.getProgress());
		// Boxes 1 and 2 are clicked once and box 3 twice, leaving box 3 as it started; after
		// saving, vibrate, crescendo and silent ring all read true.
		ring.findViewById(R.id.checkbox1).performClick();
		ring.findViewById(R.id.checkbox2).performClick();
		ring.findViewById(R.id.checkbox3).performClick();
		ring.findViewById(R.id.checkbox3).performClick();

		// custom length: 2 min 30 s on the wheels
		ring.findViewById(R.id.ringdur_btn3).performClick();
		IntentForResult custom = shadowOf(ring).getNextStartedActivityForResult();
		RingTimeCustomActivity wheels = Robolectric.buildActivity(RingTimeCustomActivity.class, custom.intent).setup().get();
		// The first child of mmssTime holds the minute picker, then the second picker.
		ViewGroup mmss = (ViewGroup) ((ViewGroup) wheels.findViewById(R.id.mmssTime)).getChildAt(0);
		((NumberPicker) mmss.getChildAt(0)).setValue(2);
		((NumberPicker) mmss.getChildAt(1)).setValue(30);
		wheels.findViewById(R.id.ringingOk).performClick();
		shadowOf(ring).receiveResult(custom.intent, shadowOf(wheels).getResultCode(), shadowOf(wheels).getResultIntent());

		ring.findViewById(R.id.btn_save).performClick();
		assertTrue(ring.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ring).getResultCode());
		MediaSettings saved = savedBy(ring);
		assertEquals(40, saved.getVolumeValue());
		assertTrue(saved.isVibrate() && saved.isCresc() && saved.isSilentRing());
		assertEquals(150000L, saved.getDuration());
		// The clock screen takes the result and stores it for template 11, as the last assertion
		// reads back.
		shadowOf(clock).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(ring).getResultIntent());

		// the clock opens them again as stored
		clock.findViewById(R.id.linearLayout1).performClick();
		RingSettingsActivity again = Robolectric.buildActivity(RingSettingsActivity.class,
				shadowOf(clock).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(40, ((SeekBar) again.findViewById(R.id.seek)).getProgress());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox1)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox2)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox3)).isChecked());
		// When reopened with the stored 150000 ms length, the custom length button is drawn in the
		// coffee color.
		assertEquals(app.getResources().getColor(R.color.color_coffee),
				((TextView) again.findViewById(R.id.ringdur_btn3)).getCurrentTextColor());
		assertEquals(150000L, MediaSettingsLogicImpl.getInstance(app).getNotNullMediaSettingsByTid(11).getDuration());
	}

	@Test
	public void eachLengthButtonGivesItsDuration() {
		// btn0 gives 60000 ms, btn1 gives -1 (ring until stopped) and btn2 gives 0 (play once);
		// each case starts from 150000 ms, so every click must change the length.
		int[] buttons = { R.id.ringdur_btn0, R.id.ringdur_btn1, R.id.ringdur_btn2 };
		long[] durations = { 60000L, -1L, 0L };
		for (int i = 0; i < buttons.length; i++) {
			MediaSettings ms = defaults();
			ms.setDuration(150000L);
			RingSettingsActivity ring = open(ms);
			ring.findViewById(buttons[i]).performClick();
			ring.findViewById(R.id.btn_save).performClick();
			assertEquals(durations[i], savedBy(ring).getDuration());
		}
	}

	@Test
	public void previewPlaysUntilStoppedOrCutAndADragPreviewsTheVolume() {
		// The default ringtone is made a 1000 ms sound so that the preview can open it.
		RingHost.sound(DefaultRingtoneUtils.getDefaultRingtone(app)[1], 1000);
		MediaSettings ms = defaults();
		ms.setDuration(2500L);
		RingSettingsActivity ring = open(ms);
		Button preview = (Button) ring.findViewById(R.id.btn_preview);

		// Preview plays at volume 80, read as 0.8 on the player, and the label switches to stop;
		// the second click releases the player and restores the label.
		preview.performClick();
		ShadowMediaPlayer player = RingHost.lastPlayer();
		assertTrue(player.isReallyPlaying());
		assertEquals(0.8f, player.getLeftVolume(), 0.001f);
		assertEquals(app.getString(R.string.ring_setting_stop_preview), preview.getText().toString());
		preview.performClick();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(app.getString(R.string.ring_setting_preview), preview.getText().toString());

		// a 2.5 s ring: the 1 s sound loops and is cut at 2.5 s
		preview.performClick();
		player = RingHost.lastPlayer();
		// Still playing at 2499 ms; one more millisecond ends the player and the label returns to
		// preview.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
		assertTrue(player.isReallyPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(app.getString(R.string.ring_setting_preview), preview.getText().toString());

		// dragging the volume bar plays the strike sound once at the new volume
		String strike = "android.resource://" + app.getPackageName() + "/" + R.raw.ralrivex_strike;
		RingHost.sound(strike, 1000);
		SeekBar seek = (SeekBar) ring.findViewById(R.id.seek);
		// The drag starts at 80 % of the width and lifts at a quarter, so progress falls below 80
		// and a new player plays the strike sound once at progress/100.
		drag(seek, seek.getWidth() / 4);
		assertTrue(seek.getProgress() < 80);
		player = RingHost.lastPlayer();
		assertEquals(strike, player.getSourceUri().toString());
		assertEquals(seek.getProgress() / 100f, player.getLeftVolume(), 0.001f);
		assertFalse(RingHost.players.get(RingHost.players.size() - 1).isLooping());
	}

	@Test
	public void ringOffOnlyVibratesAndNoEffectAtAllIsRefused() {
		// Clicking box 3 and then box 1 leaves vibration only: preview shows the silent-mode
		// toast, vibrates and creates no player.
		RingSettingsActivity ring = open(defaults());
		Button preview = (Button) ring.findViewById(R.id.btn_preview);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		ring.findViewById(R.id.checkbox3).performClick();
		ring.findViewById(R.id.checkbox1).performClick();

		preview.performClick();
		assertEquals(app.getString(R.string.is_slientmode), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(RingHost.players.isEmpty());

		// Unchecking box 1 leaves no effect at all: preview shows the no-effect toast, does not
		// vibrate, creates no player and keeps its label.
		ring.findViewById(R.id.checkbox1).performClick();
		preview.performClick();
		assertEquals(app.getString(R.string.no_ring_effect), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(RingHost.players.isEmpty());
		assertEquals(app.getString(R.string.ring_setting_preview), preview.getText().toString());
	}

	@Test
	public void backReturnsTheEditsUnstoredAndAGoneCardRingtoneBecomesTheDefault() {
		// gone.mp3 was never created on the card, so the screen shows the default ringtone's name
		// instead.
		File card = RingHost.mountCard();
		MediaSettings ms = defaults();
		ms.setRingtoneName("gone.mp3");
		ms.setRingtonePath(new File(card, "gone.mp3").getPath());
		RingSettingsActivity ring = open(ms);
		String[] def = DefaultRingtoneUtils.getDefaultRingtone(app);
		assertEquals(def[0], RingHost.text(ring, R.id.select_ringtone));

		((SeekBar) ring.findViewById(R.id.seek)).setProgress(30);
		// Back finishes with the edits in the result (volume 30 and the default path), while
		// template 11's stored volume stays 80.
		ring.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ring.isFinishing());
		assertEquals(30, savedBy(ring).getVolumeValue());
		assertEquals(def[1], savedBy(ring).getRingtonePath());
		assertEquals(80, MediaSettingsLogicImpl.getInstance(app).getNotNullMediaSettingsByTid(11).getVolumeValue());
	}

	@Test
	public void settingsAreKeptPerTemplateAcrossAProcessRestart() throws Exception {
		MediaSettings ms = defaults();
		ms.setVolumeValue(25);
		ms.setDuration(-1L);
		// Storing returns true for settings and false for null.
		assertTrue(MediaSettingsLogicImpl.getInstance(app).updateByTemplateType(ms));
		assertFalse(MediaSettingsLogicImpl.getInstance(app).updateByTemplateType(null));

		// After the restart, template 11 keeps volume 25 and length -1, while the never-stored
		// template 12 comes back with type 12, volume 80, 60000 ms and the default ringtone.
		RingHost.freshProcess();
		MediaSettingsLogicImpl logic = MediaSettingsLogicImpl.getInstance(app);
		assertEquals(25, logic.getNotNullMediaSettingsByTid(11).getVolumeValue());
		assertEquals(-1L, logic.getNotNullMediaSettingsByTid(11).getDuration());
		MediaSettings other = logic.getNotNullMediaSettingsByTid(12);
		assertEquals(12, other.getTemplateType());
		assertEquals(80, other.getVolumeValue());
		assertEquals(60000L, other.getDuration());
		assertEquals(DefaultRingtoneUtils.getDefaultRingtone(app)[1], other.getRingtonePath());
	}

	private MediaSettings defaults() {
		return MediaSettingsLogicImpl.getInstance(app).getNotNullMediaSettingsByTid(11);
	}

	/** Started as ActivityUtils.startMediaSettings starts it. */
	private RingSettingsActivity open(MediaSettings ms) {
		Intent i = new Intent(app, RingSettingsActivity.class).putExtra("MediaSetting", ms);
		return Robolectric.buildActivity(RingSettingsActivity.class, i).setup().get();
	}

	/**
	 * Reads the MediaSetting extra that both saving and back put on the result intent.
	 */
	private static MediaSettings savedBy(Activity a) {
		return (MediaSettings) shadowOf(a).getResultIntent().getSerializableExtra("MediaSetting");
	}

	/** A finger put on the bar and moved to x before it is lifted. */
	private static void drag(SeekBar seek, float x) {
		// All three events share down time t; the move comes 50 ms in and the lift 100 ms in,
		// starting at 80 % of the width and ending at x.
		long t = SystemClock.uptimeMillis();
		float y = seek.getHeight() / 2f;
		float start = seek.getWidth() * 0.8f;
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}
}
