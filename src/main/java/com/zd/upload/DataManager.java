/*
 * Stores analytics state for the uploader in two places. One is an append-only text file
 * "clockdata" in the app's files directory, holding one "yyyy-MM-dd,key" line per recorded event.
 * The other is a private SharedPreferences store holding the device identifier, the day of the
 * year of the last successful upload and assorted integers. writeToFile adds lines,
 * readContainedDate and readFromFile scan them by date and key, and ClearData deletes the file
 * after an upload. A single lazily created instance is shared through getInstance.
 */
package com.zd.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torvonix.wheelctrl.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class DataManager {
	private static DataManager instance = null;
	/**
	 * Reassigned by each file method to the same path; it carries no data between calls.
	 */
	private File file;
	
	public static DataManager getInstance(){
		if(instance == null){
			instance = new DataManager();
		}
		return instance;
	}
	
	
	/**
	 * Deleting the file resets every day's counts at once; a missing file is left alone.
	 */
	public void ClearData(Context context){
		String filePath = context.getFilesDir()+"/clockdata";
		file = new File(filePath);
		if (file.exists()) {
			boolean suc = file.delete();
			Log.i("Test", "file delete?: " + suc);
		}
	}
	
	public boolean readIsUploaded(Context context){
		SharedPreferences sharedPreference = context.
				getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// -1 is the default when nothing was stored, and it never equals a day of the year, which
		// runs from 1 to 366.
		int date = sharedPreference.getInt(UploadSetting.LASTUPLOADDATE, -1);
		Log.i("Test", "last upload date: " + String.valueOf(date));
		// Only the day of the year is compared, not the year.
		return date == getNowDate();
	}
	
	public int getNowDate(){
		Calendar calendar = Calendar.getInstance();
		long timestamp = System.currentTimeMillis();
		calendar.setTimeInMillis(timestamp);
		int date = calendar.get(Calendar.DAY_OF_YEAR);
		return date;
	}
	
	public void setUploaded(Context context){
		SharedPreferences sharedPreference = context.
				getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.putInt(UploadSetting.LASTUPLOADDATE, getNowDate());
		editor.commit();
	}
	
	/**
	 * Uses the default time zone; this text becomes the date field of every event line and the dt
	 * value sent upstream.
	 */
	private String getNowDateFormated(){
		Calendar calendar = Calendar.getInstance();
		Date nowDate = new Date(calendar.getTimeInMillis());
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return sDateFormat.format(nowDate);
	}
	
	public void writeToFile(Context context,String key){
		
		String filePath = context.getFilesDir()+"/clockdata";
		file = new File(filePath);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
			// Each call appends one line, so an event recorded three times today appears as three
			// identical "<today>,key" lines.
			writer.append(getNowDateFormated() + "," + key);
			writer.newLine();
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts lines whose date and key both match, e.g. three "<day>,wo" lines give 3 for key "wo";
	 * a missing file is created empty and gives 0.
	 */
	public int readFromFile(Context context, String selectedDate, String key){
		String filePath = context.getFilesDir() + "/clockdata";
		file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("Test", "file exsit");
			try {
				BufferedReader bReader = new BufferedReader(new FileReader(file));
				return readCount(bReader, selectedDate, key);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public Set<String> readContainedDate(Context context){
		String filePath = context.getFilesDir() + "/clockdata";
		file = new File(filePath);
		// When the file is missing it is created and null is returned rather than an empty set.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("Test", "file exsit");
			try {
				BufferedReader bReader = new BufferedReader(new FileReader(file));
				// A TreeSet keeps the dates unique and sorted, and "yyyy-MM-dd" text sorts in
				// calendar order, so uploads go oldest day first.
				Set<String> selectedDateSet = new TreeSet<String>();
				try {
					String line = null;
					while ((line = bReader.readLine()) != null) {
						// temp[0] is the date field; a line without a comma yields the whole line.
						String[] temp = line.split(",");
						if (!selectedDateSet.contains(temp[0])) {
							selectedDateSet.add(temp[0]);
							Log.i("Test", "selectedDate: " + temp[0]);
						}
					}
					bReader.close();
					return selectedDateSet;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	private int readCount(BufferedReader bReader,String selectedDate, String key){
		int count = 0;
		String line = null;
		try {
			while ((line = bReader.readLine()) != null) {
				String[] str = line.split(",");
				// Both fields must match exactly as whole strings, so key "co" does not count "cl"
				// lines.
				if (str[0].equals(selectedDate) && str[1].equals(key)) {
					count = count + 1;
				}
			}
			bReader.close();
			Log.i("Test", "selectedDate: "+selectedDate + key + " count: " + count);
			return count;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	
	public String readUUIDFromFile(Context context){
		SharedPreferences sharedPreference = context.
				getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The default argument is evaluated before getString runs, so getUUID is called and
		// rewrites the stored value on every call, even when one is already saved.
		return sharedPreference.getString(UploadSetting.UUID, getUUID(context));
	}
	
	public String getUUID(Context context) {
		String TellPhoneDeviceId = null;
		String TellPhoneSubscriberId = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each value that comes back null is replaced by the same fixed fallback, so the
		// concatenation always has two parts.
		TellPhoneDeviceId = tm.getDeviceId();
		if (TellPhoneDeviceId == null)
			TellPhoneDeviceId = "000000000000000";
		
		TellPhoneSubscriberId = tm.getSubscriberId();
		if (TellPhoneSubscriberId == null)
			TellPhoneSubscriberId = "000000000000000";
		
		// The identifier is the device ID followed directly by the subscriber ID, with no
		// separator.
		String uuid = TellPhoneDeviceId + TellPhoneSubscriberId;
		writeUUIDToFile(context, UploadSetting.UUID, uuid);
		return uuid;
	}
	
	public void writeUUIDToFile(Context context, String key, String value){
		SharedPreferences sharedPreference = 
				context.getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public int readIntFromPrefFile(Context context,String key){
		SharedPreferences sharedPreference = 
				context.getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when the key was never written.
		return sharedPreference.getInt(key, 0);
	}

	public void writeIntToPrefFile(Context context, String key, int value){
		SharedPreferences sharedPreference = 
				context.getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public boolean isContain(Context context, String key){
		SharedPreferences sharedPreference = 
				context.getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreference.contains(key);
	}
	
	/**
	 * Removes a key from the preferences store, not a line of the event file.
	 */
	public void removeFromFile(Context context, String key){
		SharedPreferences sharedPreference = 
				context.getSharedPreferences(UploadSetting.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.remove(key);
		editor.commit();
	}

	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}
	
	public String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}
	
	public int GetSoftWareID(){
		// Sent as the s field of every upload.
		return UploadSetting.SOFTWARE_VALUE;
	}
	
	public String GetTONGDAOVALUE(Context context){
		// The channel comes from a string resource, not from the TONGDAO_VALUE constant.
		return context.getResources().getString(R.string.channel);
	}
	
	public String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
}
