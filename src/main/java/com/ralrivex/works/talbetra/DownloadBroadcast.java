/*
 * Turns status broadcasts from DownloadService into user feedback. The "type" extra chooses a
 * downloading, failed or finished toast, while URL_PLEASE_DOWNLOAD hands the URL, folder, file
 * name and label to NotificationDownload. A missing type falls back to URL_DEFAULT_VALUE and a
 * missing label to -1.
 */
package com.ralrivex.works.talbetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zd.upload.UploadSetting;

public class DownloadBroadcast extends BroadcastReceiver {
	private String downUrl, filepath, apkName;

	@Override
	public void onReceive(Context context, Intent intent) {
		//接收从service那里发过来的信息，通过这些信息的不同进行相应的处理。
		downUrl = intent.getStringExtra("url");
		filepath = intent.getStringExtra("downloadDir");
		apkName = intent.getStringExtra("apkName");
		int label = intent.getIntExtra("label", -1);
		int type = intent.getIntExtra("type", UploadSetting.URL_DEFAULT_VALUE);
		switch (type) {
		case UploadSetting.URL_DOWNLOADING:
			showToast(context,context.getString(R.string.downloading));
			break;
		case UploadSetting.URL_FAIL_DOWNLOAD:
			showToast(context,context.getString(R.string.download_fail_text));
			break;
		case UploadSetting.URL_FINISH_DOWNlOAD:
			showToast(context,context.getString(R.string.download_finish_text));
			break;
		case UploadSetting.URL_PLEASE_DOWNLOAD:
			new NotificationDownload(context,downUrl,filepath,apkName, label);
			break;
		default:
		}
	}

	private void showToast(Context context,String string) {
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
}
