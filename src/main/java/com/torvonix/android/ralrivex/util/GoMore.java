package com.torvonix.android.ralrivex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoMore {

	/**
	 * A view intent for uri handled by marketPackage, or null when that package is not installed.
	 */
	public Intent getMarketIntent(Context context, String marketPackage, String uri) {
		try {
			// Checked first, so the intent never names a missing app.
			context.getPackageManager().getPackageInfo(marketPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage(marketPackage);
		// Lets a context that is not an activity start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
