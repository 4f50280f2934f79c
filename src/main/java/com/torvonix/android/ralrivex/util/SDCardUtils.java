/*
 * Checks that external storage is mounted, builds paths under its root, and creates folders there.
 * makeSureDirExist throws SDCardNotFoundExcetpion when storage is not mounted, and IOException
 * when a folder cannot be made.
 */
package com.torvonix.android.ralrivex.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SDCardUtils {

	public static class SDCardNotFoundExcetpion extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The card's root folder, a separator and relative, e.g. /sdcard/RalriVex/record.
	 */
	public static String getPath(String relative) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + relative;
	}

	public static void makeSureDirExist(String path) throws IOException, SDCardNotFoundExcetpion {
		if (!isSdcardExist()) {
			throw new SDCardNotFoundExcetpion();
		}
		File dir = new File(path);
		// An existing folder passes; mkdirs fails, for example, when a plain file already has that
		// path.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + path);
		}
	}
}
