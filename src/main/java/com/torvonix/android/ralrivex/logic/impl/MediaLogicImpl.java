/*
 * Lists a folder's visible subfolders and audio files for a ringtone picker, and gathers the
 * system alarm and ringtone sounds from the media store. getMediaFile reads the folder through
 * java.io.File, tags subfolders as type 2 and audio files (matched by extension) as type 0, and
 * returns the folders sorted by name followed by the files sorted by name. getSysRingtoneList
 * queries the internal store and then the external one, builds type 1 entries whose path is the
 * row's content URI, sends the list to the given handler and also returns it. The single instance
 * holds no state.
 */
package com.torvonix.android.ralrivex.logic.impl;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.torvonix.android.ralrivex.logic.IMediaLogic;
import com.torvonix.android.ralrivex.model.MediaFile;
import com.torvonix.android.ralrivex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaLogicImpl implements IMediaLogic {
	/**
	 * Compared against the lowercased name's ending, so each entry must be lowercase and include
	 * the dot; "Song.MP3" matches ".mp3".
	 */
	private static final String[] AUDIO_EXTS = { ".mp3", ".wav", ".ogg", ".amr", ".mid", ".m4a",
			".aac", ".flac" };

	/**
	 * Keeps rows whose alarm flag or ringtone flag is non-zero; a sound with neither flag is left
	 * out.
	 */
	private static final String SYS_RINGTONE_SELECTION = MediaStore.Audio.Media.IS_ALARM + " != 0 OR "
			+ MediaStore.Audio.Media.IS_RINGTONE + " != 0";

	private static MediaLogicImpl sInstance;

	private MediaLogicImpl() {
	}

	/**
	 * The context is not used; the first call creates the instance and later calls return it.
	 */
	public static IMediaLogic getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaLogicImpl();
		}
		return sInstance;
	}

	@Override
	public List<MediaFile> getMediaFile(String folder) {
		List<MediaFile> folders = new ArrayList<MediaFile>();
		List<MediaFile> files = new ArrayList<MediaFile>();
		// listFiles returns null when the folder is not a directory or cannot be read, and an
		// empty list is returned then.
		File[] children = new File(folder).listFiles();
		if (children == null) {
			return files;
		}
		String path = Utils.makeSureFilePath(folder);
		for (int i = 0; i < children.length; i++) {
			File f = children[i];
			// Hidden and dot-named folders are skipped too, so they cannot be browsed into from
			// this list.
			if (f.isHidden() || f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				// Folders get size 0, and audio files get their length in bytes;
				// MediaFile.getFullPath joins the shared path with the name.
				folders.add(new MediaFile(f.getName(), path, 2, 0));
			} else if (isAudioFile(f.getName())) {
				files.add(new MediaFile(f.getName(), path, 0, f.length()));
			}
		}
		// Ignoring case keeps "alarm.mp3" before "Bell.mp3", where a plain compareTo would put the
		// uppercase name first.
		Comparator<MediaFile> byName = new Comparator<MediaFile>() {
			@Override
			public int compare(MediaFile a, MediaFile b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		Collections.sort(folders, byName);
		Collections.sort(files, byName);
		folders.addAll(files);
		return folders;
	}

	private boolean isAudioFile(String name) {
		String lower = name.toLowerCase();
		for (int i = 0; i < AUDIO_EXTS.length; i++) {
			if (lower.endsWith(AUDIO_EXTS[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<MediaFile> getSysRingtoneList(Context context, Handler handler) {
		ArrayList<MediaFile> list = new ArrayList<MediaFile>();
		// Each query's rows come back sorted by title, but the joined list is not sorted again, so
		// internal sounds precede external ones.
		addSysRingtones(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, list);
		addSysRingtones(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, list);

		// The handler must not be null; it gets the same list as a Serializable under "data", sent
		// before the method returns.
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putSerializable("data", list);
		msg.setData(data);
		handler.sendMessage(msg);
		return list;
	}

	/**
	 * Each alarm or ringtone sound under uri as a type 1 file: its title, its content URI.
	 */
	private void addSysRingtones(Context context, Uri uri, List<MediaFile> list) {
		String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE };
		Cursor c = context.getContentResolver().query(uri, projection, SYS_RINGTONE_SELECTION, null,
				MediaStore.Audio.Media.TITLE);
		// query can return null, and that store's sounds are then simply missing from the list.
		if (c == null) {
			return;
		}
		try {
			int idIndex = c.getColumnIndex(MediaStore.Audio.Media._ID);
			int titleIndex = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
			while (c.moveToNext()) {
				// Appends the row's _ID to the store URI, e.g. _ID 42 gives the store URI followed
				// by "/42".
				String path = ContentUris.withAppendedId(uri, c.getLong(idIndex)).toString();
				list.add(new MediaFile(c.getString(titleIndex), path, 1, 0));
			}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			c.close();
		}
	}
}
