package com.torvonix.android.ralrivex.util;

public class CommonUtils {

	/**
	 * The name without its extension, e.g. Rec_1.amr gives Rec_1.
	 */
	public static String getFileName(String name) {
		// Only the last extension is removed, so a.b.amr gives a.b.
		int index = name.lastIndexOf('.');
		if (index > -1) {
			return name.substring(0, index);
		}
		return name;
	}
}
