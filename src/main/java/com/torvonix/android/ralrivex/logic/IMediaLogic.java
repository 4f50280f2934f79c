package com.torvonix.android.ralrivex.logic;

import android.content.Context;
import android.os.Handler;

import com.torvonix.android.ralrivex.model.MediaFile;

import java.util.List;

public interface IMediaLogic {
	/**
	 * The sub-folders of folder, then its audio files, each sorted by name.
	 */
	public List<MediaFile> getMediaFile(String folder);

	/**
	 * The system's alarm and ringtone sounds; also sent to handler as an ArrayList under "data".
	 */
	public List<MediaFile> getSysRingtoneList(Context context, Handler handler);
}
