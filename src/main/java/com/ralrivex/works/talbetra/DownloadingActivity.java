/*
 * Downloads an APK to /sdcard/ with a progress bar, a notification and a cancel button, then opens
 * the system installer for the finished file. The DownloadManager and the total size are static,
 * so a new instance of this screen attaches its listener to an unfinished download instead of
 * starting another. The "V" and "Downloadwhich" extras choose the file: V 8 is the main app,
 * Downloadwhich 1 or 2 is a strike sound, and 3 is a URL given in "DownloadFromPage". onPause
 * closes the screen without clearing the static manager reference.
 */
package com.ralrivex.works.talbetra;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;
import com.torvonix.android.ralrivex.util.DownloadManager;

import java.io.File;

public class DownloadingActivity extends Activity{
	public static final String URL= "http://download.vendor.example/ralrivex/ralrivex_latest_virgo.apk";
	public static final String FILEDIR = "/sdcard/";
	public static final String FILENAME = "ralrivex.apk";
	private static final String FILENAME_STAND = "strike_stand.apk";
	private static final String FILENAME_SWEET = "strike_sweet.apk";
	private static final String DOWNLOAD_URL_ROOT = "http://download.vendor.example/zdstrike/";
	/**
	 * Shared across instances. It is set to null when a download fails or is canceled, so the next
	 * start gets a fresh instance from DownloadManager.getInstance.
	 */
	private static DownloadManager instDownloadManager;
	/**
	 * The last reported total in bytes. It sets the bar maximum before onStartDownload reports a
	 * new size and forms the "downloaded/total" text.
	 */
	private static long totalSize;
	private ProgressBar progressBar;
	private TextView progressView;
	private Button cancelDownloading;
	private int biaozhi = -1;
	private int downloadStrike;//区别下载着个响铃
	private String urlFromWebPage;
	
	Intent intent1;
	Notification notification;
	NotificationManager notificationManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downloading_layout);

		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressView = (TextView)findViewById(R.id.progress_view);
		cancelDownloading = (Button)findViewById(R.id.cancelDownloading);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the fields keep -1, 0 and null, so none of the download branches below
		// matches.
		if(bundle !=null){
		biaozhi = bundle.getInt("V");
		downloadStrike = bundle.getInt("Downloadwhich");
		urlFromWebPage = bundle.getString("DownloadFromPage");
		}
		startDownload();
	}

	private void startDownload() {	
		final Toast toast = Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.downloading), Toast.LENGTH_SHORT);
		toast.show();
		
		notificationAdd();
		
		cancelDownloading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instDownloadManager.cancel();
				toastShow(getResources().getString(R.string.cancel_download));
			}
		});
		
		// Sizes are cast to int here and in the listener to fit the progress bar.
		progressBar.setMax((int)totalSize);

		DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
			
			public void onStartDownload(long totalByteSize) {
				totalSize = totalByteSize;
				progressBar.setMax((int)totalByteSize);
			}
			
			public void onDownloadFailed(Exception e) {
				finish();
				toast.cancel();
				instDownloadManager = null;
				toastShow(getResources().getString(R.string.download_f));
				notificationManager.cancelAll();
			}
			
			// V 8 logs MAIN_GUIDE_DOWNLOAD first, and notifications are cleared before the
			// installer opens.
			public void onDownloadFinish(String filePath) {
				if(biaozhi == 8){
					DataManager.getInstance().writeToFile(DownloadingActivity.this, UploadSetting.MAIN_GUIDE_DOWNLOAD);
				}
				notificationManager.cancelAll();
				System.out.println("main_download"+biaozhi);
				install(filePath);
				finish();
			}
			public void onDownloading(long downloadedByteSize) {
				progressBar.setProgress((int)downloadedByteSize);
				// For example, 512000 bytes of 1024000 shows "512000/1024000".
				String progress = downloadedByteSize + "/" + totalSize;
				progressView.setText(progress);
			}

			public void onCanceled() {
				instDownloadManager = null;
				notificationManager.cancelAll();
				finish();
			}
		};
		// An unfinished download only gets the new listener. Otherwise each condition below is
		// checked on its own, and each one that matches starts a download on the manager.
		if(instDownloadManager != null && !instDownloadManager.isFinished()){	
			instDownloadManager.setDownloadListener(downloadListener);
		}else{
			instDownloadManager = DownloadManager.getInstance();
			if(biaozhi == 8){
				instDownloadManager.download(URL, FILEDIR, FILENAME, downloadListener);
			}
			if(downloadStrike==1){
				instDownloadManager.download(DOWNLOAD_URL_ROOT.concat("zdstrike_std.apk"), FILEDIR, FILENAME_STAND, downloadListener);
			}
			if(downloadStrike==2){
				instDownloadManager.download(DOWNLOAD_URL_ROOT.concat("zdstrike_sweet.apk"), FILEDIR, FILENAME_SWEET, downloadListener);
			}
			if(downloadStrike==3){
				// The file name is the text after the last slash, so ".../files/tone.apk" saves as
				// "tone.apk".
				instDownloadManager.download(urlFromWebPage, FILEDIR, urlFromWebPage.substring(urlFromWebPage.lastIndexOf("/")+1), downloadListener);
				System.out.println("ooooooo");
			}
		}
	}
	
	/**
	 * 安装应用
	 * @param filePath 要安装的应用文件路径
	 */
	private void install(String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		startActivity(intent);		
	}
	
	private void toastShow(String str){
		Toast.makeText(DownloadingActivity.this.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}

	private void notificationAdd() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.download_icon,"", System.currentTimeMillis());
		
		Intent intent = new Intent();
		intent.setClass(this, DownloadingActivity.class);
		// Tapping the notification reopens this screen. notify uses R.string.app_name as its id,
		// and cancelAll removes it along with the app's other notifications.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		notification.setLatestEventInfo(this, 
				getResources().getString(R.string.downloading), "", contentIntent);
	  	notificationManager.notify(R.string.app_name, notification);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen closes it, so coming back goes through onCreate and the reattach
		// check in startDownload.
		finish();
	}
}
