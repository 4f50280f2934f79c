package com.ralrivex.works.talbetra;

import android.content.Context;

import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;

/**
 * The 2x2 widget. Drawing, clicks and upload are WidgetProvider's; this one records its presence
 * under su2 instead of su1.
 */
public class WidgetProvider2x2 extends WidgetProvider {

	@Override
	public void onEnabled(Context context) {
		DataManager dataManager = DataManager.getInstance();
		// super sets the upload alarm but also writes su1, so the 1x1's value is put back
		int widgetExist1 = dataManager.readIntFromPrefFile(context, UploadSetting.WIDGETEXIST1);
		super.onEnabled(context);
		dataManager.writeIntToPrefFile(context, UploadSetting.WIDGETEXIST1, widgetExist1);
		// Written after super so that super's writes cannot replace it. onDeleted sets it back to
		// 0.
		dataManager.writeIntToPrefFile(context, UploadSetting.WIDGETEXIST2, 1);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// not super: WidgetProvider's would write su1
		DataManager.getInstance().writeIntToPrefFile(context, UploadSetting.WIDGETEXIST2, 0);
	}
}
