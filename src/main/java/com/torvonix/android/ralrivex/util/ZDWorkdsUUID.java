/*
 * Builds a device identifier from the IMEI and IMSI read through TelephonyManager. getUUID can
 * return null or pad a missing part, while getUUIDNoNULL always returns thirty characters.
 */
package com.torvonix.android.ralrivex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ZDWorkdsUUID {
	
	/**
	 * 获取唯一识别码
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		String imei = getIMEI(context);
		String imsi = getIMSI(context);
		if (imei == null && imsi == null) {
			return null;
		}

		// If the IMEI is null or empty, the result is the IMSI (or "") plus padding; if only the
		// IMSI is null or empty, it is padding plus the IMEI.
		String rst;
		if (imei == null || imei.length() == 0) {
			rst = (imsi == null ? "" : imsi) + "000000000000000";
		} else if (imsi == null || imsi.length() == 0) {
			rst = "000000000000000" + imei;
		} else {
			rst = imsi + imei;
		}

		return rst;
	}

	/**
	 * 获取唯一识别码
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUIDNoNULL(Context context) {
		String imei = getIMEI(context);
		String imsi = getIMSI(context);

		// Any part that is null or not exactly 15 characters is replaced by the placeholder, so
		// both halves are always 15 characters long.
		if (imei == null || imei.length() != 15) {
			imei = "000000000000000";
		}

		if (imsi == null || imsi.length() != 15) {
			imsi = "000000000000000";
		}

		return imsi + imei;
	}

	/**
	 * 获取IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 获取IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

}
