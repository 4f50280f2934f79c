package com.talbetra.propelling;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void delete(String path) {
		// Nothing is returned, so a missing file and a failed delete look the same to callers.
		new File(path).delete();
	}

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Writes text as UTF-8, after what the file holds when append is true, else in its place.
	 */
	public static void writeString(String path, String text, boolean append) {
		OutputStream out = null;
		try {
			// With append false an existing file is cut to zero first. A missing parent folder
			// throws, and the error is only printed.
			out = new FileOutputStream(path, append);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The file's text (UTF-8), null when it cannot be read.
	 */
	public static String readString(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// Decoding once after all reads keeps a multi-byte character split across two reads
			// whole.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			// A missing file gives null, while an empty file gives an empty string.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The url's last path segment, e.g. http://host/app/a.apk gives a.apk.
	 */
	public static String getFileNameWithExt(String url) {
		return Uri.parse(url).getLastPathSegment();
	}
}
