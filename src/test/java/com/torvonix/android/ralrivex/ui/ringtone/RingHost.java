package com.torvonix.android.ralrivex.ui.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrivex.works.talbetra.HostKit;
import com.ralrivex.works.talbetra.R;
import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.android.ralrivex.util.SDCardUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What a fresh process and the device give the ringtone screens under Robolectric. */
final class RingHost {

	/** The players the app creates, in order. */
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * A new process: the app's singletons (which keep a Context) start over, and the record folder
	 * is worked out again on this test's card.
	 */
	static void freshProcess() throws Exception {
		HostKit.restartProcess();
		// The static folder would keep the path set earlier; it is set again for this test's card.
		Field recordDir = RecordActivity.class.getDeclaredField("FILE_DIR");
		recordDir.setAccessible(true);
		recordDir.set(null, SDCardUtils.getPath("RalriVex/record"));
		players.clear();
		// Each MediaPlayer the app creates is added in creation order; lastPlayer is the newest.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static File mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Environment.getExternalStorageDirectory();
	}

	/** A sound the player can open, ms long. */
	static void sound(String path, int ms) {
		// Duration ms, no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	static ShadowMediaPlayer lastPlayer() {
		return shadowOf(players.get(players.size() - 1));
	}

	/** Runs the main looper until the condition holds (background loads post their results to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 s; the sleep gives background loads time to post.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The ringtone list once a load newer than the adapter `old` has reached it. */
	static ListView loaded(Activity a, final Adapter old) throws InterruptedException {
		final ListView lv = (ListView) a.findViewById(R.id.list);
		// Passing null waits for the first adapter; passing the current one waits for a reload.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter() != old);
		return lv;
	}

	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((MediaFile) lv.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** A tap on row i: the row previews (a folder opens). */
	static void tapRow(ListView lv, int i) {
		// The row's position serves as its id too.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** The row's choose button as the list draws it now, or null when it is hidden. */
	static View chooseButton(ListView lv, int i) {
		// Drawn afresh each call, so the visibility shows the row's state now.
		View b = lv.getAdapter().getView(i, null, lv).findViewById(R.id.chooseit);
		return b.getVisibility() == View.VISIBLE ? b : null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
