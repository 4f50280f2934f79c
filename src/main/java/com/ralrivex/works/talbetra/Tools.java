/*
 * Small helpers. timeFormat builds an hour:minute string from a Time. appCheck looks for one
 * package among the installed packages. hasInternet reports whether Wi-Fi or mobile data is
 * connected or connecting.
 */
package com.ralrivex.works.talbetra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.text.format.Time;

import java.util.List;

public class Tools {
	/**
	 * Hold the zero-padded parts of the last time formatted; the shared instance keeps them
	 * between calls.
	 */
	public String Hour, Minute;
	public static Tools instance;
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static Tools getInstance(){
		if(instance == null){
			instance = new Tools();
		}
		return instance;
	}
	
	/**
	 * On a 24-hour device the padded fields turn 7:05 into "07:05". Otherwise the 12-hour "hh:mm"
	 * pattern turns 19:05 into "07:05" with no am/pm marker.
	 */
	public CharSequence timeFormat(Context context, Time t) {
		CharSequence cs;
		if (t.hour < 10) {
			Hour = "0" + t.hour;
		} else {
			Hour = "" + t.hour;
		}
		if (t.minute < 10) {
			Minute = "0" + t.minute;
		} else {
			Minute = "" + t.minute;
		}
		if (DateFormat.is24HourFormat(context)) {
				cs = Hour + ":" + Minute;
		} else {
				cs = DateFormat.format("hh:mm", t.toMillis(false));
		}
		return cs;
	}
	/**
	 * Returns true at the first installed package whose name equals
	 * DownloadActivity.ZDCLOCKPACKAGE, and false if none does.
	 */
	public static Boolean appCheck(Context context){
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for(int i = 0; i < pinfo.size(); i++){
			PackageInfo info = pinfo.get(i);
			if(info.packageName.equals(DownloadActivity.ZDCLOCKPACKAGE)){
				return true;
			}
		}
		return false;
	}
	public static boolean hasInternet(Context context){
		ConnectivityManager con = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either network being connected or connecting counts as online. A device without one of
		// the two (a Wi-Fi-only tablet has no mobile network) has no info for it.
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		return wifi || mobile;
	}
}
