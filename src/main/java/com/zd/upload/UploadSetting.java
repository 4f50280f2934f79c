/*
 * Constants shared by the upload code: the software ID value, the preferences file name, the
 * preference keys, and short keys that serve as event names in the event file. Two groups of
 * integer codes describe download states.
 */
package com.zd.upload;

public class UploadSetting {
	public static final String SOFTWARE_NAME = "TalbeTra";
	public static final int SOFTWARE_VALUE = 3007;
	public static final String TONGDAO_VALUE = "1030001003";
	

	public static final String UUID = "uuid";
	
	public static final String PREFERENCE_NAME = "VIRGO";

	public final static String SOFTWARE_ID = "s";
	public final static String COUNTRY_ID = "c";
	public final static String LANGUAGE = "lg";
	public final static String TONGDAO = "ch";
	public final static String DATE = "dt";
	/**
	 * Preference key under which setUploaded stores the day of the year of the last successful
	 * upload.
	 */
	public final static String LASTUPLOADDATE = "lastupdatedate";
	
	/**
	 * These keys are written after the date on each event line, while MakeURI spells the query
	 * field names as literals, so a renamed key would still upload under the old field name.
	 */
	public static final String OPEN_MAIN_DESIGN = "wo";
	public static final String ACTION_TIME = "ac";
	public static final String CLICK_VIRGO_WIDGET = "cu";
	
	public static final String TELL_TIME_USER = "bo"; //设计师设计用户打开闹钟使用
	public static final String TELL_TIME_DOWNLOAD = "ao";
	public static final String TELL_TIME_DOWNLOAD_OPEN = "bl";
	
	public static final String CLOCK_USER = "co"; //工具闹钟的使用用户
	public static final String CLOCK_DESIGN_DOWNLOAD = "bu"; // 设计师设计下载
	public static final String CLOCK_DESIGN_OPEN_DOWNLOAD = "cl"; // 设计师下载打开桌面用户
	
	public static final String ALREADY_INSTALL = "al";
	public static final String CLICK_KNOWN_SOMETHING = "ck";
	public static final String MAIN_GUIDE_DOWNLOAD = "mg";
	public static final String CLICK_MORE_TIME = "cm";
	/**
	 * Read as integers from preferences, not from the event file, and sent together as the su
	 * field.
	 */
	public static final String WIDGETEXIST1 = "su1";
	public static final String WIDGETEXIST2 = "su2";
	
	public final static int SERVICE_DEFAULT_VALUE = 0;
	public final static int SERVICE_ADD_DOWNLOAD_URL = 1;
	public final static int SERVICE_DOWNLOADING_URL = 2;
	public final static int SERVICE_FAIL_DOWNLOAD_URL = 3;
	public final static int SERVICE_FINISH_DOWNLOAD_URL = 4;
	public final static int SERVICE_FAIL_DOWNLOAD_OF_SDCARD = 5;
	
	public final static int URL_DEFAULT_VALUE = 0;
	public final static int URL_DOWNLOADING = 1;
	public final static int URL_FAIL_DOWNLOAD = 2;
	public final static int URL_FINISH_DOWNlOAD = 3;
	public final static int URL_PLEASE_DOWNLOAD = 4;
}
