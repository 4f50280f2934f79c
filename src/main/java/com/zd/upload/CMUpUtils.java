/*
 * Static helpers that report device and locale facts: the country from the default locale, the
 * build model, board and SDK level, and the version name or installed state of a package looked up
 * by name through the package manager.
 */
package com.zd.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class CMUpUtils {
	
	/**
	 * 获取国家码
	 * @return
	 */
	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
    }
	
	
	/**
     * 获取安装版本名称
     * @param context
     * @return
     */
    public static String getSWVersionName(Context context, String packageName) {
    	String versionName = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
		try {
			// Flags value 0 asks for no extra package details; a missing package is caught below,
			// so the method returns null instead of throwing.
			pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
    }
    
    /**
     * 获取手机硬件型号
     * @return
     */
    public static String getPhoneModel() {
    	return android.os.Build.MODEL;
    }

    /**
     * Returns 1 when the package manager knows the name and 0 otherwise, including when the lookup
     * throws because no such package is installed.
     */
    public static int isIstalledPackageName(Context context, String packageName) {
    	PackageManager pm = context.getPackageManager();
    	try {
    		PackageInfo info = pm.getPackageInfo(packageName, 0);
    		if (info != null) {
    			return 1;
    		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return 0;
    }
    
    /**
     * ROM版本
     * @return
     */
    public static String getROMVersion() {
    	return android.os.Build.BOARD;
    }
    
    /**
     * 获取android系统版本
     * @return
     */
    public static int getSystemVersion() {
    	return android.os.Build.VERSION.SDK_INT;
    }
}
