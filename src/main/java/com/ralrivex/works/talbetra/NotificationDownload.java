/*
 * Downloads a file from an http(s) URL into a storage directory and shows its progress in one
 * status-bar notification, posted under the caller's label as its id. The constructor prepares the
 * directory, posts the notification and passes the URL to the DownloadManager singleton together
 * with an inner listener. That listener reuses the same Notification object and rebuilds its
 * RemoteViews on start, on progress, on failure and on finish. Each outcome is also reported to
 * DownloadService through an intent that carries a type code, the URL and the title. When the
 * download finishes, the file is opened as an Android package, both from the notification and
 * right away.
 */
package com.ralrivex.works.talbetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talbetra.propelling.FileUtils;
import com.torvonix.android.ralrivex.util.DownloadManager;
import com.torvonix.android.ralrivex.util.SDCardUtils;
import com.zd.upload.UploadSetting;

import java.io.File;
import java.io.FileNotFoundException;

public class NotificationDownload {

	private Context mContext;
	private String mApkName;
	private int label;
	private String murl;
	private Notification notification;
	/**
	 * Shared by every progress callback and never reset, so it counts calls over the whole
	 * lifetime of this object.
	 */
	private int refreshNotificationRate = 0;
	/**
	 * Set as a side effect of IsSDcardReady and read by the download call, so IsSDcardReady must
	 * run before the download starts.
	 */
	private String mDirpath;

	public NotificationDownload(Context context, String url, String storagePath, String downloadTitle, int downloadLabel) {
		// The title also serves as the notification text and as the file name that IsSDcardReady
		// deletes.
		if (downloadTitle == null)
			downloadTitle = context.getString(R.string.app_name);
		this.mContext = context;
		this.mApkName = downloadTitle;
		this.murl = url;
		this.label = downloadLabel;
		notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = mApkName;
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		// The notification stays ongoing and cannot be cleared until the failure or finish handler
		// replaces these flags with FLAG_AUTO_CANCEL.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		// Any URL that does not begin with "http" (case ignored) falls through, so nothing is
		// posted and nothing is downloaded.
		if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
			if (IsSDcardReady(storagePath)) {
				Toast.makeText(mContext, mContext.getString(R.string.download_begin), Toast.LENGTH_SHORT).show();
				RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_notifybar_layout);
				remoteViews.setViewVisibility(R.id.download_notifybar_progress_id, View.VISIBLE);
				remoteViews.setTextViewText(R.id.download_notifybar_title_id, mApkName);
				notification.contentView = remoteViews;
				NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(downloadLabel, notification);
				DownloadManager down = DownloadManager.getInstance();
				// 开始下载
				down.download(url, mDirpath, downloadTitle, new BackgroundDownloadListenner());
			} else {
				// When the storage cannot be prepared, DownloadService is told with the SD-card
				// failure type instead of a download being started.
				Intent intent = new Intent(mContext, DownloadService.class);
				intent.putExtra("type", UploadSetting.SERVICE_FAIL_DOWNLOAD_OF_SDCARD);
				intent.putExtra("url", murl);
				intent.putExtra("apkName", mApkName);
				mContext.startService(intent);
			}
		}
	}

	/**
	 * Resolves the target directory, makes sure it exists and removes any existing file that has
	 * the title's name, so the download starts from a fresh file. Any exception along the way
	 * shows a toast and returns false.
	 */
	private boolean IsSDcardReady(String mToDirPath) {
		boolean result = false;
		mDirpath = SDCardUtils.getPath(mToDirPath);
		try {
			SDCardUtils.makeSureDirExist(mDirpath);
			String path = mDirpath + File.separatorChar + mApkName;
			FileUtils.delete(path);
			result = true;
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.test_sd, Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	private class BackgroundDownloadListenner implements DownloadManager.DownloadListener {
		/**
		 * Byte size reported at start; a value of 0 or less means the size is unknown and affects
		 * how onDownloading draws the bar.
		 */
		private long total;

		@Override
		public void onStartDownload(long totalByteSize) {
			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_notifybar_layout);
			remoteViews.setViewVisibility(R.id.download_notifybar_progress_id, View.VISIBLE);
			remoteViews.setTextViewText(R.id.download_notifybar_title_id, mApkName);
			notification.contentView = remoteViews;
			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(label, notification);
			total = totalByteSize;
		}

		@Override
		public void onCanceled() {

		}

		/**
		 * Reports the failure to DownloadService, hides the bar and turns the notification into a
		 * dismissible one with the failure text. onDownloadFinish also lands here when the file is
		 * missing.
		 */
		@Override
		public void onDownloadFailed(Exception error) {
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.putExtra("type", UploadSetting.SERVICE_FAIL_DOWNLOAD_URL);
			intent.putExtra("url", murl);
			intent.putExtra("apkName", mApkName);
			mContext.startService(intent);
			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_notifybar_layout);
			remoteViews.setTextViewText(R.id.download_notifybar_title_id, mApkName);
			remoteViews.setViewVisibility(R.id.download_notifybar_progress_id, View.INVISIBLE);
			notification.contentView = remoteViews;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(mContext, mApkName, mContext.getString(R.string.download_fail_text),
					PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
			NotificationManager mNotifiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifiManager.notify(label, notification);
		}

		@Override
		public void onDownloadFinish(String finishFile) {
			// Success is reported only if the finished file is actually on disk; otherwise the
			// failure path runs with a FileNotFoundException.
			if (FileUtils.isExist(finishFile)) {
				Intent intent = new Intent(mContext, DownloadService.class);
				intent.putExtra("type", UploadSetting.SERVICE_FINISH_DOWNLOAD_URL);
				intent.putExtra("url", murl);
				intent.putExtra("apkName", mApkName);
				mContext.startService(intent);
				RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_notifybar_layout);

				remoteViews.setViewVisibility(R.id.download_notifybar_progress_id, View.INVISIBLE);
				remoteViews.setTextViewText(R.id.download_notifybar_progress_text_id, "100%");
				remoteViews.setTextViewText(R.id.download_notifybar_title_id, mApkName);
				notification.contentView = remoteViews;
				// This one intent is both the tap target of the notification and, further down,
				// started at once to open the package.
				Intent downloadFinishIntent = new Intent(Intent.ACTION_VIEW);
				downloadFinishIntent.setDataAndType(Uri.parse("file://" + finishFile), "application/vnd.android.package-archive");
				PendingIntent downloadFinishPendingIntent = PendingIntent.getActivity(mContext, 0, downloadFinishIntent,
						403701760);
				notification.contentIntent = downloadFinishPendingIntent;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(mContext, mApkName, mContext.getString(R.string.download_finish_text), downloadFinishPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(label, notification);
				mContext.startActivity(downloadFinishIntent);
			} else {
				onDownloadFailed(new FileNotFoundException());
			}
		}

		@Override
		public void onDownloading(long downloadedByteSize) {
			// Redraws only when the counter's value before the increment is a multiple of 100,
			// that is on the 1st, 101st, 201st call and so on. The counter is not tied to bytes,
			// so a large download can skip many percent points between redraws.
			if (refreshNotificationRate++ % 100 == 0) {
				// Integer arithmetic gives whole percents, e.g. 512 of 2048 bytes gives 25. With no
				// known total (the server sent no length) it stays 0 and the bar is indeterminate.
				double precent = total > 0 ? 100l * downloadedByteSize / total : 0;
				RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_notifybar_layout);
				remoteViews.setTextViewText(R.id.download_notifybar_progress_text_id, (int) (precent) + "%");
				remoteViews.setTextViewText(R.id.download_notifybar_title_id, mApkName);
				// Byte counts are cast to int because setProgressBar takes int max and progress
				// values.
				remoteViews.setProgressBar(R.id.download_notifybar_progress_id, (int) total, (int) downloadedByteSize, total <= 0);
				notification.contentView = remoteViews;
				NotificationManager mNotifiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifiManager.notify(label, notification);
			}
		}
	}
}
