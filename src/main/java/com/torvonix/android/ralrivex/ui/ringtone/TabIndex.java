/*
 * Picks the tab index from the "SelectedFilePath" extra. Paths containing RalriVex/record in any
 * case give 2, and system ringtone files give 0. Otherwise, 1 is chosen when an SD card exists and
 * 0 when it does not.
 */
package com.torvonix.android.ralrivex.ui.ringtone;

import android.content.Intent;

import com.torvonix.android.ralrivex.util.SDCardUtils;
import com.torvonix.android.ralrivex.util.Utils;

public class TabIndex {

	public static int get(Intent intent) {
		int selected = -1;
		String path = intent.getStringExtra("SelectedFilePath");
		if (path != null) {
			// Matching ignores case on both the path and "RalriVex/record".
			if (path.toLowerCase().indexOf("RalriVex/record".toLowerCase()) > -1) {
				selected = 2;
			} else if (Utils.isSysRingFile(path)) {
				selected = 0;
			}
		}

		// For example, a null path, or a music file when a card is present, gives 1.
		if (selected == -1) {
			if (SDCardUtils.isSdcardExist()) {
				selected = 1;
			} else {
				selected = 0;
			}
		}

		return selected;
	}
}
