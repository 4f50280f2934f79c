package com.talbetra.propelling;

import android.content.Context;

import com.torvonix.android.ralrivex.util.Utils;

public class NetworkUtils {

	/**
	 * Whether a network is connected (Utils.isNetworkAvailable).
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Delegates unchanged, with the context rules of Utils.isNetworkAvailable.
		return Utils.isNetworkAvailable(context);
	}
}
