package com.ralrivex.works.talbetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.LinkedList;

public class DownloadService extends Service{
	private static final int NOT_DOWNLOADING = 0;
	private static final int DOWNLOADING = 1;
	private LinkedList<Downloadner> downloadList;
	
	private String downUrl, filepath, apkName;
	@Override
	public void onCreate() {
		super.onCreate();
		downloadList = new LinkedList<Downloadner>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		downUrl = intent.getStringExtra("url");
		filepath = intent.getStringExtra("downloadDir");
		apkName = intent.getStringExtra("apkName");
		int type = intent.getIntExtra("type", 2);
		
		switch(type){
		case 1:
			int i = 0;
			
			for (; i < downloadList.size(); i++){
				if(!downloadList.get(i).url.equals(downUrl)){
					continue;
				}else{
					if(downloadList.get(i).state == DOWNLOADING){
						setBroadcast(1, -1);
						return ;
					}
					
					break;
				}
			}
			
			if(i == downloadList.size()){
				Downloadner dn = new Downloadner();
				dn.label = i;
				dn.url = downUrl;
				downloadList.add(dn);
			}
			downloadList.get(i).state = DOWNLOADING;
			setBroadcast(4, downloadList.get(i).label);
			
			break;
		case 2:
			setBroadcast(1, -1);
			break;
		case 3: 
			setBroadcast(2, -1);
			deleteUrl(downUrl);
			break;
		case 4:
			setBroadcast(3, -1);
			deleteUrl(downUrl);
			break;
		default:
			deleteUrl(downUrl);
			break;
		}
		
		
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
	
	private class Downloadner{
		private String url;
		private int state; 
		private int label;
	}
}
