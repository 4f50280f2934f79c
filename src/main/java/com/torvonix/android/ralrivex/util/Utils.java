/*
 * Static helpers for clock format, notification cancelling, share and feedback intents, path
 * strings, file-size labels, a connectivity check and a weighted string length. They keep no state
 * and fetch system services on each call.
 */
package com.torvonix.android.ralrivex.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;

import com.torvonix.wheelctrl.R;

import java.io.File;

public class Utils {
	public static boolean get24HourMode(final Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	/**
	 * share app by kinds of program.
	 * 
	 * @param context
	 */
	public static void shareApp(Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);// share app
		shareIntent.setType("text/plain");
		// subject
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context
				.getString(R.string.app_name));
		// content
		shareIntent.putExtra(Intent.EXTRA_TEXT, context
				.getString(R.string.str_share_text));
		// The chooser makes the system show an app list each time instead of going straight to a
		// default share target.
		context.startActivity(Intent.createChooser(shareIntent, context
				.getString(R.string.app_name)));
	}
	
	/**
	 * The body starts with three blank lines for the user's text, then the default title and one
	 * line each for ROM, API level, model, country and the ZDWorkdsUUID identifier; string
	 * concatenation prints that identifier as null when neither phone id is known.
	 */
	public static void feedbackByEmail(Context context) {
		String appname = context.getResources().getString(R.string.app_name);
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		String[] emailreciver = { "support@vendor.example" }; // email address
		String defaultcontent = context
				.getString(R.string.str_feedback_default_content_title);
		// default content
		String rom = "ROM:" + Env.getRom();
		String api = "API:" + Env.getSDKLevel();
		String models = "Model:" + Env.getModels();
		String country = "Country:" + Env.getCounty(context);
		String imeiimsi = "IMEI+IMSI:" + ZDWorkdsUUID.getUUID(context);
		// The app name and version name are joined with no separator before being formatted into
		// the subject.
		email.putExtra(android.content.Intent.EXTRA_EMAIL, emailreciver);
		// recipients
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, context
				.getString(R.string.str_feedback_title, appname
						+ VersionUtils.getVersionName(context)));
		// subject
		email.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n"
				+ defaultcontent + "\n" + rom + "\n" + api + "\n" + models
				+ "\n" + country + "\n" + imeiimsi);
		// content
		context.startActivity(Intent.createChooser(email, context
				.getString(R.string.str_select_email_client)));
		// mail software input subject,receipts,content
	}

	private static final String SEPARATOR = File.separator;

	/**
	 * Adds the separator only when it is missing, so "/a" becomes "/a/", "/a/" is returned
	 * unchanged, and null stays null.
	 */
	public static String makeSureFilePath(String filePath) {
		if (filePath == null) {
			return null;
		} else if (!filePath.endsWith(SEPARATOR)) {
			filePath = filePath + SEPARATOR;
		}
		return filePath;
	}

	/**
	 * get path but not contains file name.
	 * 
	 * @param fileFullPath
	 * @return
	 */
	public static String getFilePath(String fileFullPath) {
		String filePath = null;
		if (fileFullPath != null) {
			// Cuts at the last separator: "/a/b.mp3" gives "/a", "/b" gives an empty string, and a
			// name with no separator returns null.
			int index = fileFullPath.lastIndexOf(SEPARATOR);
			if (index > -1) {
				filePath = fileFullPath.substring(0, index);
			}
		}
		return filePath;
	}

	/**
	 * is sdcard resource
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isSDCardFile(String filePath) {
		if (filePath == null) {
			return false;
		} else {
			// Both strings are lower-cased, so the prefix test against the external storage root
			// ignores case.
			String SDcard = Environment.getExternalStorageDirectory().toString()
					.toLowerCase();
			filePath = filePath.toLowerCase();
			return filePath.startsWith(SDcard);
		}

	}

	public static boolean isSysRingFile(String path) {
		// Looks for "content:/" anywhere in the lower-cased path, so content-scheme URIs count as
		// system ringtone sources.
		return path != null && path.toLowerCase().indexOf("content:/") > -1;// android系统ringtone的数据源类型
	}

	public static String getFileSizeString(long fileSize) {
		StringBuffer sb = new StringBuffer();
		// Integer division truncates, so 1536 gives "1K" and 1048575 gives "1023K"; anything under
		// 1024, negatives included, is shown in bytes.
		if (fileSize < 1024) {
			sb.append(fileSize).append("b");
		} else if (fileSize < 1048576) {
			long size = fileSize / 1024;
			sb.append(size).append("K");
		} else {
			long size = fileSize / 1048576;
			sb.append(size).append("M");
		}
		return sb.toString();
	}

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for(int i = 0; i < info.length; i++) {
                    // Returns true at the first network in the CONNECTED state; a missing service
                    // or network list counts as offline.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	public static int getStringLen(String str) {
	    
		int len = 0;
		// ASCII chars (0 to 127) count 1 and all other chars count 2, so "a中" gives 3; str must
		// not be null.
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) >= 0 && str.charAt(i) <= 127) {
				len += 1;
			} else {
				len += 2;
			}
		}
		return len;
	}
}
