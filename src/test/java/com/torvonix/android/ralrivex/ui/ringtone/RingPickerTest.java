/*
 * Follows the ringtone pickers under Robolectric. The system tab lists sounds from a media store
 * that MediaStoreHost serves. CustomActivity browses card folders and skips hidden entries and
 * non-audio files. Previews in a list end one another, and TabIndex picks the first tab from the
 * current ringtone path. Each test starts a fresh process and mounts the card, builds files and
 * folders on it, and uses RingHost.sound to register the sounds that must play. A picker's result
 * is handed to the ring settings screen by hand with receiveResult.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;

import com.ralrivex.works.talbetra.R;
import com.torvonix.android.ralrivex.adapter.BasicMediaAdapter;
import com.torvonix.android.ralrivex.global.ConfigManager;
import com.torvonix.android.ralrivex.logic.impl.MediaSettingsLogicImpl;
import com.torvonix.android.ralrivex.model.MediaSettings;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RingPickerTest {
	private Context app;
	private File card;

	@Before
	public void setUp() throws Exception {
		RingHost.freshProcess();
		app = RuntimeEnvironment.getApplication();
		card = RingHost.mountCard();
	}

	@Test
	public void aSystemRingtoneChosenReachesTheRingSettings() throws Exception {
		// Registers MediaStoreHost under the media store authority, so the system tab's queries
		// reach its in-memory tables.
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		// Beep is flagged as an alarm, Song as neither, Chime and the external Ring as ringtones;
		// the list shows Beep, Chime and Ring, leaving Song out.
		Uri beep = addSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Beep", 1, 0);
		addSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Song", 0, 0);
		addSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "Chime", 0, 1);
		addSound(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Ring", 0, 1);
		// The returned URI is the volume URI plus the new row id, and registering it lets the
		// player open Beep when its row is tapped.
		RingHost.sound(beep.toString(), 2000);

		// Template 11's settings go in as the MediaSetting extra, as the ring settings screen
		// expects.
		Intent settings = new Intent(app, RingSettingsActivity.class).putExtra("MediaSetting",
				MediaSettingsLogicImpl.getInstance(app).getNotNullMediaSettingsByTid(11));
		RingSettingsActivity ring = Robolectric.buildActivity(RingSettingsActivity.class, settings).setup().get();
		ring.findViewById(R.id.select_ringtone).performClick();
		// Tapping the ringtone label starts RingSelectActivity for a result; its tab is then built
		// directly with the extra that tab copies.
		IntentForResult select = shadowOf(ring).getNextStartedActivityForResult();
		assertEquals(RingSelectActivity.class.getName(), select.intent.getComponent().getClassName());

		SysRingtoneActivity sys = Robolectric.buildActivity(SysRingtoneActivity.class, tab(select.intent, SysRingtoneActivity.class)).setup().get();
		final ListView lv = (ListView) sys.findViewById(R.id.list);
		RingHost.waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Beep", "Chime", "Ring"), RingHost.names(lv));

		// The choose button stays hidden until the row is tapped; the tap previews Beep and shows
		// the button.
		assertNull(RingHost.chooseButton(lv, 0));
		RingHost.tapRow(lv, 0);
		assertTrue(RingHost.lastPlayer().isReallyPlaying());
		RingHost.chooseButton(lv, 0).performClick();
		assertTrue(sys.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sys).getResultCode());

		// Handing the picker's result to the ring screen sets its label to the chosen title.
		shadowOf(ring).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(sys).getResultIntent());
		assertEquals("Beep", RingHost.text(ring, R.id.select_ringtone));
		// Preview still switches its label after the picker
		Button preview = (Button) ring.findViewById(R.id.btn_preview);
		preview.performClick();
		assertEquals(app.getString(R.string.ring_setting_stop_preview), preview.getText().toString());
		preview.performClick();
		assertEquals(app.getString(R.string.ring_setting_preview), preview.getText().toString());
		// Saving returns settings whose path is Beep's URI and whose name is its title.
		ring.findViewById(R.id.btn_save).performClick();
		MediaSettings saved = (MediaSettings) shadowOf(ring).getResultIntent().getSerializableExtra("MediaSetting");
		assertEquals(beep.toString(), saved.getRingtonePath());
		assertEquals("Beep", saved.getRingtoneName());
	}

	@Test
	public void cardFoldersAndAudioFilesAreBrowsedAndOneIsChosen() throws Exception {
		// Music holds two audio files, a hidden mp3, a text file, a hidden folder and a subfolder
		// holding c.wav.
		File music = folder(card, "Music");
		files(music, "b.mp3", "A.ogg", ".secret.mp3", "notes.txt");
		folder(music, ".thumbs");
		files(folder(music, "Sub"), "c.wav");
		RingHost.sound(new File(music, "A.ogg").getPath(), 1000);

		// Opening with b.mp3 selected starts in its folder; the folder Sub comes first, then A.ogg
		// and b.mp3, and the hidden entries and notes.txt are left out.
		CustomActivity custom = openCustom(new File(music, "b.mp3").getPath());
		ListView lv = RingHost.loaded(custom, null);
		assertEquals(music.getPath(), RingHost.text(custom, R.id.path));
		assertEquals(Arrays.asList("Sub", "A.ogg", "b.mp3"), RingHost.names(lv));
		// Row 2, the file passed in as selected, shows its choose button without being tapped.
		assertTrue(RingHost.chooseButton(lv, 2) != null);

		// Tapping a folder row opens it and the path label follows.
		RingHost.tapRow(lv, 0);
		lv = RingHost.loaded(custom, lv.getAdapter());
		assertEquals(music.getPath() + "/Sub", RingHost.text(custom, R.id.path));
		assertEquals(Arrays.asList("c.wav"), RingHost.names(lv));
		// The up button returns to Music, and the label then ends with "/".
		custom.findViewById(R.id.btn_prev_folder).performClick();
		lv = RingHost.loaded(custom, lv.getAdapter());
		assertEquals(music.getPath() + "/", RingHost.text(custom, R.id.path));
		assertEquals(Arrays.asList("Sub", "A.ogg", "b.mp3"), RingHost.names(lv));

		// Tapping A.ogg previews it, and its choose button finishes the picker with the file's
		// path and name.
		RingHost.tapRow(lv, 1);
		RingHost.chooseButton(lv, 1).performClick();
		assertTrue(custom.isFinishing());
		assertEquals(new File(music, "A.ogg").getPath(), shadowOf(custom).getResultIntent().getStringExtra("FilePath"));
		assertEquals("A.ogg", shadowOf(custom).getResultIntent().getStringExtra("FileName"));

		// the next visit without a selection opens where the file was chosen
		CustomActivity next = openCustom(null);
		RingHost.loaded(next, null);
		// With no selection, the picker opens in the folder of the last chosen file.
		assertEquals(music.getPath() + "/", RingHost.text(next, R.id.path));
	}

	@Test
	public void previewsEndOneAnotherAndByThemselvesAndAMissingFolderIsEmpty() throws Exception {
		File music = folder(card, "Music");
		files(music, "a.mp3", "b.mp3");
		// b is only 300 ms long, so its preview ends by itself within the 300 ms idle below.
		RingHost.sound(new File(music, "a.mp3").getPath(), 1000);
		RingHost.sound(new File(music, "b.mp3").getPath(), 300);
		ListView lv = RingHost.loaded(openCustom(new File(music, "a.mp3").getPath()), null);
		BasicMediaAdapter adapter = (BasicMediaAdapter) lv.getAdapter();

		// Tapping row 1 while row 0 plays releases the first player (END) and starts a second, so
		// exactly two players exist.
		RingHost.tapRow(lv, 0);
		RingHost.tapRow(lv, 1);
		assertFalse(adapter.isPlaying(0));
		assertTrue(adapter.isPlaying(1));
		assertEquals(2, RingHost.players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(RingHost.players.get(0)).getState());
		// Once b has ended, the adapter reports nothing playing, yet row 1 keeps its choose
		// button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(adapter.isPlaying(1));
		assertFalse(adapter.isPlaying());
		assertTrue(RingHost.chooseButton(lv, 1) != null);

		// A remembered folder that does not exist opens an empty list showing the no-music text.
		ConfigManager.getInstance(app).setLastMediaFilePath(new File(card, "gone").getPath() + "/");
		CustomActivity custom = openCustom(null);
		lv = RingHost.loaded(custom, null);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(app.getString(R.string.str_no_music_file), RingHost.text(custom, R.id.empty_view));
	}

	@Test
	public void thePickerOpensOnTheTabOfTheCurrentRingtone() {
		// A file in the record folder maps to tab 2, a content URI to tab 0, and another card file
		// or null to tab 1; with the card removed and no path, the picker starts on tab 0.
		String[] paths = { new File(card, "RalriVex/record/Rec_1.amr").getPath(), "content://media/internal/audio/media/7",
				new File(card, "Music/a.mp3").getPath(), null };
		int[] tabs = { 2, 0, 1, 1 };
		for (int i = 0; i < paths.length; i++) {
			assertEquals(tabs[i], TabIndex.get(new Intent().putExtra("SelectedFilePath", paths[i])));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, TabIndex.get(new Intent()));
	}

	/** The intent RingSelectActivity.createTab gives a tab. */
	private Intent tab(Intent select, Class<? extends Activity> type) {
		return new Intent(app, type).putExtra("SelectedFilePath", select.getStringExtra("SelectedFilePath"));
	}

	private CustomActivity openCustom(String selected) {
		Intent i = new Intent(app, CustomActivity.class).putExtra("SelectedFilePath", selected);
		return Robolectric.buildActivity(CustomActivity.class, i).setup().get();
	}

	/**
	 * Inserts a row into the given volume; MediaStoreHost returns the volume URI with the new row
	 * id appended.
	 */
	private Uri addSound(Uri volume, String title, int alarm, int ringtone) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.IS_ALARM, alarm);
		v.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
		return app.getContentResolver().insert(volume, v);
	}

	private static File folder(File parent, String name) {
		File f = new File(parent, name);
		f.mkdirs();
		return f;
	}

	private static void files(File folder, String... names) throws IOException {
		for (String name : names) {
			new File(folder, name).createNewFile();
		}
	}

	/** The device's media store: audio rows of the internal and external volumes. */
	public static class MediaStoreHost extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A database with no file path, so the tables live in memory and vanish with the
			// provider.
			db = SQLiteDatabase.create(null);
			for (String volume : new String[] { "internal", "external" }) {
				// One table per volume, named as the first path segment of that volume's URIs.
				db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY, title TEXT, is_alarm INTEGER, is_ringtone INTEGER)");
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The first path segment picks the table, so ".../internal/audio/media" reads
			// "internal"; projection, selection, arguments and sort are passed through unchanged.
			return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id that SQLite assigns is appended to the incoming URI, which gives the sound
			// its playable URI.
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
