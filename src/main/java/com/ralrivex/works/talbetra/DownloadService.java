/*
 * Tracks requested download URLs and answers each start command with a "talbetraBroadcast" status
 * built from that command's url, downloadDir and apkName extras. An add request either reports the
 * URL as already downloading, or marks it downloading and asks receivers to start it under the
 * URL's label. Fail and finish commands report the outcome and reset that URL's state.
 */
package com.ralrivex.works.talbetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zd.upload.UploadSetting;

import java.util.LinkedList;

public class DownloadService extends Service{
	private static final int NOT_DOWNLOADING = 0;
	private static final int DOWNLOADING = 1;
	private LinkedList<DownloadItem> downloadList;
	
	private String downUrl, filepath, apkName;
	@Override
	public void onCreate() {
		super.onCreate();
		downloadList = new LinkedList<DownloadItem>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		downUrl = intent.getStringExtra("url");
		filepath = intent.getStringExtra("downloadDir");
		apkName = intent.getStringExtra("apkName");
		// A command without a type is treated as a downloading status query.
		int type = intent.getIntExtra("type", UploadSetting.SERVICE_DOWNLOADING_URL);
		
		switch(type){
		case UploadSetting.SERVICE_ADD_DOWNLOAD_URL:
			int i = 0;
			
			// Searches the list by URL. A match still in DOWNLOADING state ends onStart early, an
			// idle match breaks with i at its index, and no match leaves i equal to the list size.
			for (; i < downloadList.size(); i++){
				if(!downloadList.get(i).url.equals(downUrl)){
					continue;
				}else{
					if(downloadList.get(i).state == DOWNLOADING){
						setBroadcast(UploadSetting.URL_DOWNLOADING, -1);
						return ;
					}
					
					break;
				}
			}
			
			// A new URL takes its index as label, so the first URL gets 0 and the second gets 1. A
			// URL seen before keeps its old label when it is restarted.
			if(i == downloadList.size()){
				DownloadItem dn = new DownloadItem();
				dn.label = i;
				dn.url = downUrl;
				downloadList.add(dn);
			}
			downloadList.get(i).state = DOWNLOADING;
			setBroadcast(UploadSetting.URL_PLEASE_DOWNLOAD, downloadList.get(i).label);
			
			break;
		case UploadSetting.SERVICE_DOWNLOADING_URL:
			setBroadcast(UploadSetting.URL_DOWNLOADING, -1);
			break;
		case UploadSetting.SERVICE_FAIL_DOWNLOAD_URL: 
			setBroadcast(UploadSetting.URL_FAIL_DOWNLOAD, -1);
			deleteUrl(downUrl);
			break;
		case UploadSetting.SERVICE_FINISH_DOWNLOAD_URL:
			setBroadcast(UploadSetting.URL_FINISH_DOWNlOAD, -1);
			deleteUrl(downUrl);
			break;
		default:
			deleteUrl(downUrl);
			break;
		}
		
		
		// deleteUrl only resets state and never removes items, so this stops the service only
		// while no URL has ever been added.
		if(downloadList.isEmpty()){
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void deleteUrl(String url){
		for(int i = 0; i < downloadList.size(); i++){
			if(downloadList.get(i).url.equals(url)){
				downloadList.get(i).state = NOT_DOWNLOADING;
				
				return ;
			}
		}
	}
	
	private void setBroadcast(int type, int label){
		Intent intent = new Intent();
		intent.putExtra("url", downUrl);
		intent.putExtra("downloadDir", filepath);
		intent.putExtra("apkName", apkName);
		intent.putExtra("type", type);
		intent.putExtra("label", label);
		intent.setAction("talbetraBroadcast");
		sendBroadcast(intent);
	}
	
	private class DownloadItem{
		private String url;
		private int state; 
		private int label;
	}
}
