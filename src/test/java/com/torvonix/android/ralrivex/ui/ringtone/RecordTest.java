/*
 * Drives RecordActivity under Robolectric. A test records into the card's record folder, lists the
 * recording, plays, renames and deletes it, and hands it back as the chosen file. It also covers
 * the missing-card case and the recorder stopping when the screen is left. DeviceRecorder replaces
 * the MediaRecorder shadow: starting writes a small file at the output path and keeps the shadow
 * in a static for the assertions. setUp clears that static and starts a fresh process that points
 * the record folder at this test's card. The list loads off the main thread, so after each change
 * the test waits through RingHost.loaded for a newer adapter.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrivex.works.talbetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordTest.DeviceRecorder.class)
public class RecordTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		RingHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		// The static outlives a test, so it is cleared here; that lets the no-card test prove that
		// no recorder was started.
		DeviceRecorder.last = null;
	}

	@Test
	public void aRecordingIsMadeListedPlayedRenamedDeletedAndUsed() throws Exception {
		// The card must be mounted before the screen opens; without it the screen shows the
		// no-card toast, as the second test checks.
		RingHost.mountCard();
		RecordActivity rec = open().get();
		// A null old adapter means any first loaded adapter satisfies the wait.
		ListView lv = RingHost.loaded(rec, null);
		File dir = new File(RingHost.text(rec, R.id.path));
		// Created after the first load, so the file only appears in the reload that follows the
		// recording.
		new File(dir, "old.amr").createNewFile();

		// The first click starts recording from the microphone and turns the button into "end";
		// the second releases the recorder and restores the "start" label.
		rec.findViewById(R.id.btn_start_record).performClick();
		ShadowMediaRecorder recorder = DeviceRecorder.last;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(app.getString(R.string.str_record_end), RingHost.text(rec, R.id.btn_start_record));
		rec.findViewById(R.id.btn_start_record).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(app.getString(R.string.str_record_start), RingHost.text(rec, R.id.btn_start_record));
		// Passing the current adapter makes the wait hold out for the reload that stopping
		// triggers.
		lv = RingHost.loaded(rec, lv.getAdapter());
		File made = new File(recorder.getOutputPath());
		assertEquals(dir, made.getParentFile());
		// The name is "Rec_", eight digits, "_", six digits and ".amr"; the list shows old.amr at
		// row 0 and the recording at row 1.
		assertTrue(made.getName().matches("Rec_\\d{8}_\\d{6}\\.amr"));
		assertEquals(Arrays.asList("old.amr", made.getName()), RingHost.names(lv));

		// Registered as a 1000 ms sound so that opening row 1 can start a player on it.
		RingHost.sound(made.getPath(), 1000);
		rec.onContextItemSelected(menuItem(RecordActivity.OPEN, 1));
		assertTrue(RingHost.lastPlayer().isReallyPlaying());

		rec.onContextItemSelected(menuItem(RecordActivity.RENAME, 1));
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) rename.findViewById(R.id.username_edit);
		// The rename field is prefilled with the name minus ".amr"; after renaming to memo the
		// list shows memo.amr at row 0.
		assertEquals(made.getName().replace(".amr", ""), name.getText().toString());
		name.setText("memo");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		lv = RingHost.loaded(rec, lv.getAdapter());
		assertEquals(Arrays.asList("memo.amr", "old.amr"), RingHost.names(lv));
		// a name that another recording has is not taken
		rec.onContextItemSelected(menuItem(RecordActivity.RENAME, 0));
		rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.username_edit)).setText("old");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		lv = RingHost.loaded(rec, lv.getAdapter());
		// Renaming memo (row 0) to "old" is refused because old.amr exists, and both names stay.
		assertEquals(Arrays.asList("memo.amr", "old.amr"), RingHost.names(lv));

		// Deleting row 1 removes old.amr from the list and from the card.
		rec.onContextItemSelected(menuItem(RecordActivity.DELETE, 1));
		lv = RingHost.loaded(rec, lv.getAdapter());
		assertEquals(Arrays.asList("memo.amr"), RingHost.names(lv));
		assertFalse(new File(dir, "old.amr").exists());

		// Using row 0 finishes the screen with the full path under FilePath and the bare file name
		// under FileName.
		rec.onContextItemSelected(menuItem(RecordActivity.USEIT, 0));
		assertTrue(rec.isFinishing());
		Intent result = shadowOf(rec).getResultIntent();
		assertEquals(new File(dir, "memo.amr").getPath(), result.getStringExtra("FilePath"));
		assertEquals("memo.amr", result.getStringExtra("FileName"));
	}

	@Test
	public void recordingNeedsACardAndStopsWhenTheScreenIsLeft() throws Exception {
		// With the card removed, opening shows the no-card toast and the start button never
		// creates a recorder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		RecordActivity noCard = open().get();
		assertEquals(app.getString(R.string.str_record_no_sdcard), ShadowToast.getTextOfLatestToast());
		noCard.findViewById(R.id.btn_start_record).performClick();
		assertNull(DeviceRecorder.last);

		RingHost.mountCard();
		ActivityController<RecordActivity> controller = open();
		controller.get().findViewById(R.id.btn_start_record).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, DeviceRecorder.last.getState());
		// Pausing and stopping the screen releases the recorder in progress.
		controller.pause().stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.last.getState());
		// back on the screen, the button starts a new recording
		controller.restart().resume();
		assertEquals(app.getString(R.string.str_record_start), RingHost.text(controller.get(), R.id.btn_start_record));
		controller.get().findViewById(R.id.btn_start_record).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, DeviceRecorder.last.getState());
	}

	/** Started as RingSelectActivity.createTab starts its tabs. */
	private ActivityController<RecordActivity> open() {
		Intent i = new Intent(app, RecordActivity.class).putExtra("SelectedFilePath", (String) null);
		return Robolectric.buildActivity(RecordActivity.class, i).setup();
	}

	/** The context menu's entry as the framework hands it over after a long press on row `position`. */
	private static MenuItem menuItem(int id, final int position) {
		// A menu item whose menu info carries the row, so onContextItemSelected can find the file
		// without a real long press.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The list view is null and the row position doubles as the id.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** The device's recorder: it writes the sound file once recording starts. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * The most recently started recorder's shadow, set after super.start so its state already
		 * reads recording.
		 */
		static ShadowMediaRecorder last;

		@Implementation
		protected void start() {
			super.start();
			last = this;
			// Writes a few bytes at the output path so the file exists on the card and is listed
			// after stopping; a write failure becomes an unchecked exception that fails the test.
			try {
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write("#!AMR\n".getBytes());
				out.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
