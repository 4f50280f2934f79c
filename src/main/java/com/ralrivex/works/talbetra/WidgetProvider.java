/*
 * Drives a 1x1 clock widget that shows the time and an animated face image, and also builds the
 * views and handles the clicks for a 2x2 variant, all through static fields shared by both sizes.
 * onReceive sorts broadcasts: the repeating upload alarm, screen on/off and time changes (start or
 * stop ChangeWidgetImgService), taps on the time text (open TalbeTraActivity after saving the face
 * under clothesIndex), and taps on the image. An image tap only sets flags
 * (widget1Click/widget2Click). The next getTimeView/getTimeView2x2 call reads those flags, picks
 * the face and, through changeAnotherImgs/changeAnotherImgs2, shows one frame and advances the
 * animation counters by one step.
 */
package com.ralrivex.works.talbetra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.zd.upload.ClockDataUploader;
import com.zd.upload.DataManager;
import com.zd.upload.UploadSetting;

import java.io.UnsupportedEncodingException;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * One Time instance reused by both view builders; it is reset with setToNow on each build.
	 */
	private static Time time = new Time();
	private static final String WIDGET1X1_CLICK_ACTION="com.android.widget.widget1x1";
	private static final String WIDGET2X2_CLICK_ACTION="com.android.widget.widget2x2";
	private static final String TIME1x1_CLICK_NAME_ACTION = "com.android.widget.timeclick1x1";
	private static final String TIME2x2_CLICK_NAME_ACTION = "com.android.widget.timeclick2x2";
	/**
	 * Frame position inside the current face's drawable array; index2 is the 2x2 counterpart.
	 */
	public static int index = 0;
	public static int index2 = 0;
	/**
	 * Slot in clickImgTime that the next tap timestamp overwrites; it alternates 0,1,0,… and is
	 * shared by both widget sizes.
	 */
	public static int clickTimeIndex=0;
	/**
	 * Face state of the 1x1 widget: 0–3 are resting faces, and 30 and 40 are the tap animations of
	 * faces 0 and 3.
	 */
	public static int indexAction = 0;
	public static int indexAction2x2 = 0;
	/**
	 * Counts animated frames in the current blink or tap animation; when it reaches its limit the
	 * state resets.
	 */
	private static int blinkTimes = 0;
	private static int blinkTimes2x2 = 0;
	private static int clickBlinkTimes = 0;
	private static int clickBlinkTimes2x2 = 0;
	private static SharedPreferences.Editor editor;
	private static SharedPreferences setting;
	/**
	 * Last two image-tap times in milliseconds; a zero slot means no tap has been recorded there
	 * yet.
	 */
	private static long[] clickImgTime = new long[2];
	private static String Minute, Hour;
	private static boolean clickFlag = false;
	private static boolean doubleClickFlag = false;
	private static boolean clickFlag2x2 = false;
	private static boolean isWidget1x1 = false;
	private static boolean doubleClick = false;
	private static boolean doubleClick2x2 = false;
	/**
	 * Idle frames counted before faces 0–2 start a blink; it stops at 15.
	 */
	private static int duration = 0;
	private static int duration2x2 = 0;
	/**
	 * Number of resting faces; a double tap cycles indexAction through 0..3 and wraps at this
	 * value.
	 */
	private static final int TOTALFACES = 4;
	private static final int ALARM_BROADCAST = 0;
	private static final String UPLOADACTION = "com.android.widget.timeclick.UplaodData";
	/**
	 * 4 × 60 × 60 × 1000 = 14,400,000 ms between upload alarms.
	 */
	private static final int UPLOAD_TIME = 4 * 60 * 60 * 1000;

	/**
	 * Frame sets: imgFace03, imgFace2, imgFace1 and imgFace04 serve faces 0–3, and imgFace3 and
	 * imgFace4 serve the tap animations 30 and 40. Their lengths differ (4, 5 or 6), which is why
	 * the frame index is re-wrapped on each draw.
	 */
	private static int[] imgFace1 = { R.drawable.d1, R.drawable.d2,
		R.drawable.d3, R.drawable.d4 };
	private static int[] imgFace2 = { R.drawable.e1, R.drawable.e2,
		R.drawable.e3, R.drawable.e4 };
	private static int[] imgFace3 = { R.drawable.g1, R.drawable.g2,
		R.drawable.g3, R.drawable.g4, R.drawable.g5, R.drawable.g6 };
	private static int[] imgFace03 = { R.drawable.g01, R.drawable.g02,
		R.drawable.g03, R.drawable.g04 };
	private static int[] imgFace4 = { R.drawable.c1, R.drawable.c2,
		R.drawable.c3, R.drawable.c4, R.drawable.c5, R.drawable.c6 };
	private static int[] imgFace04 = { R.drawable.c01, R.drawable.c02,
		R.drawable.c03, R.drawable.c04, R.drawable.c05 };

	private DataManager dataManager = DataManager.getInstance();

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// both sizes share the upload alarm: it stops with the last widget of either
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)).length
				+ manager.getAppWidgetIds(new ComponentName(context, WidgetProvider2x2.class)).length == 0) {
			setAlarmManager(context, false);
		}

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Fills the shared preference fields when the first instance appears.
		setting = context.getSharedPreferences("idea",
				Context.MODE_PRIVATE);
		editor = setting.edit();
		setAlarmManager(context, true);
		// Marks the 1x1 widget as present for the upload module; onDeleted writes 0.
		dataManager.writeIntToPrefFile(context,UploadSetting.WIDGETEXIST1,1);

	}

	@Override
	public void onDeleted(Context context,int appWidgetIds[]) {
		super.onDeleted(context, appWidgetIds);
		// Written on every deletion, whatever the number of remaining instances.
		dataManager.writeIntToPrefFile(context,UploadSetting.WIDGETEXIST1,0);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Views are not pushed here; ChangeWidgetImgService is started instead.
		context.startService(new Intent(context,ChangeWidgetImgService.class));

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context,Intent intent){
		// The repeating alarm from setAlarmManager lands here; the upload runs only while
		// readIsUploaded reports false.
		if(intent.getAction().equals(UPLOADACTION)){
			if(!dataManager.readIsUploaded(context)){
				try {
					ClockDataUploader clockDataUploader = new ClockDataUploader(context);

					clockDataUploader.UploadData();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// Passes the standard widget broadcasts on to onUpdate, onEnabled, onDeleted and
		// onDisabled.
		super.onReceive(context, intent);
		// Saves the face currently shown under clothesIndex, then reuses the incoming intent, with
		// its action unchanged, to start the activity from a non-activity context.
		if(intent.getAction().equals(TIME1x1_CLICK_NAME_ACTION)){
			intent.setClass(context, TalbeTraActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			setting = context.getSharedPreferences("idea",
					Context.MODE_PRIVATE);
			editor = setting.edit();
			editor.putInt("clothesIndex", indexAction);
			editor.commit();
			context.startActivity(intent);
		}
		if(intent.getAction().equals(TIME2x2_CLICK_NAME_ACTION)){
			intent.setClass(context, TalbeTraActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			setting = context.getSharedPreferences("idea",
					Context.MODE_PRIVATE);
			editor = setting.edit();
			editor.putInt("clothesIndex", indexAction2x2);
			editor.commit();
			context.startActivity(intent);
		}

		if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {

			context.startService(new Intent(context,ChangeWidgetImgService.class));

		}
		// The service is stopped while the screen is off and started again when it comes back on.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			context.startService(new Intent(context,ChangeWidgetImgService.class));
			System.out.println("SCreen ON ");

		}
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			context.stopService(new Intent(context,ChangeWidgetImgService.class));

			System.out.println("SCREEN_OFF ");

		}
		// Image taps only change state; the new face appears on the next view build.
		if(intent.getAction().equals(WIDGET1X1_CLICK_ACTION)){
			widget1Click();
		}
		if(intent.getAction().equals(WIDGET2X2_CLICK_ACTION)){
			widget2Click();
		}
		// Runs for every broadcast this receiver gets, not only for taps.
		dataManager.writeToFile(context, UploadSetting.CLICK_VIRGO_WIDGET);
	}

	/**
	 * widget1 clickIamge use effect
	 */	
	private void widget1Click(){
		// A tap within 600 ms of the previous one resets the frame index and idle counter and sets
		// doubleClick for getTimeView to use.
		if(isDoubleClick()){
			doubleClick = true;
			index = 0;
			duration = 0;
		}
		else{
			doubleClick = false;
		}
		clickFlag = true;


		/*
		 * switch faces 0 and 3 into their clicked animation
		 */
		if ((clickFlag) && indexAction == 0) {
			indexAction = 30;
		}
		// Tested after the first check, so a face just set to 30 is not matched here. On the
		// second tap of a double tap the state is already 30 or 40, so neither branch changes it.
		if ((clickFlag) && indexAction == 3) {
			indexAction = 40;
		}
	}

	/**
	 * widget2 clickIamge use effect
	 */	
	private void widget2Click(){
		// Same steps as widget1Click, using the 2x2 fields, but the tap timestamps are shared with
		// the 1x1 widget.
		if(isDoubleClick()){
			doubleClick2x2 = true;
			index2=0;
			duration2x2 = 0;
		}else{
			doubleClick2x2 = false;
		}
		clickFlag2x2 = true;

		/*
		 * switch faces 0 and 3 into their clicked animation
		 */
		if ((clickFlag2x2) && indexAction2x2 == 0) {
			indexAction2x2 = 30;
		}
		if ((clickFlag2x2) && indexAction2x2 == 3) {
			indexAction2x2 = 40;
		}
	}


	/**
	 * 判断双击事件
	 * @return
	 */
	public boolean isDoubleClick(){		
		// The local doubleClick hides the field of the same name, so the field is not touched
		// here.
		boolean doubleClick = true;
		clickImgTime[clickTimeIndex] = System.currentTimeMillis();	
		long t = clickImgTime[0]-clickImgTime[1];

		clickTimeIndex++;
		if(clickTimeIndex == 2)
			clickTimeIndex=0;
		// Example: taps at 1000 and 1400 give |t| = 400, which counts as a double tap. The first
		// tap ever finds the other slot still 0 and returns false.
		if(Math.abs(t)>=600||clickImgTime[0] == 0 || clickImgTime[1] == 0 )
			return doubleClick = false;

		return doubleClick;	
	}	

	/**
	 * builds the 2x2 widget view: time text and Virgo image
	 */

	public static RemoteViews getTimeView2x2(Context context) {
		RemoteViews views2x2 = new RemoteViews(context.getPackageName(),
				R.layout.widget2x2);
		Intent intentTimeClick = new Intent();
		intentTimeClick.setAction(TIME2x2_CLICK_NAME_ACTION);
		// Both PendingIntents use request code 0, but their actions differ, so the system keeps
		// them apart.
		PendingIntent pendingTimeIntent = PendingIntent.getBroadcast(context,
				ALARM_BROADCAST, intentTimeClick, 0);
		views2x2.setOnClickPendingIntent(R.id.tvtime2x2, pendingTimeIntent);

		Intent intent2x2Click = new Intent(WIDGET2X2_CLICK_ACTION);
		PendingIntent pendingIco2x2Intent = PendingIntent.getBroadcast(
				context, ALARM_BROADCAST, intent2x2Click, 0);
		views2x2.setOnClickPendingIntent(R.id.virgoImage2x2,
				pendingIco2x2Intent);

		time.setToNow();
		CharSequence ch = Tools.getInstance().timeFormat(context,time);
		views2x2.setTextViewText(R.id.tvtime2x2, ch);

		// The AM/PM label is shown only in 12-hour mode; hours 0–11 count as AM.
		if(!DateFormat.is24HourFormat(context)){
			views2x2.setViewVisibility(R.id.amPm2x2,View.VISIBLE);
			if(time.hour>=0 && time.hour <12){
				views2x2.setTextViewText(R.id.amPm2x2, "AM");
			}else{
				views2x2.setTextViewText(R.id.amPm2x2, "PM");
			}
		}else{
			views2x2.setViewVisibility(R.id.amPm2x2,View.GONE);
		}

		setting = context.getSharedPreferences("idea",
				Context.MODE_PRIVATE);
		editor = setting.edit();
		// When clickClothes2x2 is set, the face stored under clothesIndex replaces the current
		// one. The flag is cleared so this happens only once.
		if(setting.getBoolean("clickClothes2x2", false)){
			indexAction2x2 = setting.getInt("clothesIndex", 0);
			editor.putBoolean("clickClothes2x2", false);
			editor.commit();
		}		
		// Any tap animation is first undone (30→0, 40→3), then the face moves to the next one.
		// Example: face 3 was tapped, so 40→3→4, which wraps to 0. Faces 0 and 3 pass 150 to
		// setUnit and faces 1 and 2 pass 200; the new face is saved.
		if (doubleClick2x2) {
			clickFlag2x2 = false;
			if (indexAction2x2 == 30) {
				indexAction2x2 = 0;
			}

			if (indexAction2x2 == 40) {
				indexAction2x2 = 3;
			}

			indexAction2x2 = indexAction2x2 + 1;
			if (indexAction2x2 == TOTALFACES) {
				indexAction2x2 =0;
			}	
			if(indexAction2x2 == 0 || indexAction2x2== 3){
				ChangeWidgetImgService.setUnit(150);
			}else{
				ChangeWidgetImgService.setUnit(200);
			}
			editor.putInt("clothesIndex", indexAction2x2);
			editor.commit();
			doubleClick2x2 = false;
		}
		// A state outside these six cases leaves the image view unset in this RemoteViews.
		switch (indexAction2x2) {
		case 0:
			changeAnotherImgs2(imgFace03, views2x2, R.id.virgoImage2x2);
			break;
		case 1:
			changeAnotherImgs2(imgFace2, views2x2, R.id.virgoImage2x2);
			break;
		case 2:
			changeAnotherImgs2(imgFace1, views2x2, R.id.virgoImage2x2);
			break;
		case 3:
			changeAnotherImgs2(imgFace04, views2x2, R.id.virgoImage2x2);
			break;
		case 30:
			changeAnotherImgs2(imgFace3, views2x2, R.id.virgoImage2x2);
			break;
		case 40:
			changeAnotherImgs2(imgFace4, views2x2, R.id.virgoImage2x2);
			break;
		}
		return views2x2;
	}




	/**
	 * builds the 1x1 widget view: time text and Virgo image
	 */
	public static RemoteViews getTimeView(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		// Built the same way as getTimeView2x2, using the 1x1 layout, actions and fields.
		Intent intentTimeClick = new Intent(TIME1x1_CLICK_NAME_ACTION);
		PendingIntent pendingTimeIntent = PendingIntent.getBroadcast(context,
				ALARM_BROADCAST, intentTimeClick, 0);
		views.setOnClickPendingIntent(R.id.tvtime, pendingTimeIntent);

		Intent intent1x1Click = new Intent(WIDGET1X1_CLICK_ACTION);
		PendingIntent pendingIco1x1Intent = PendingIntent.getBroadcast(
				context, ALARM_BROADCAST, intent1x1Click, 0);
		views.setOnClickPendingIntent(R.id.virgoImage, pendingIco1x1Intent);


		time.setToNow();
		CharSequence ch = Tools.getInstance().timeFormat(context,time);
		views.setTextViewText(R.id.tvtime, ch);

		// determine 12 or 24 hour time formate
		if(!DateFormat.is24HourFormat(context)){
			views.setViewVisibility(R.id.amPm,View.VISIBLE);
			if(time.hour >= 0 && time.hour < 12){
				views.setTextViewText(R.id.amPm, "AM");
			}else{
				views.setTextViewText(R.id.amPm, "PM");
			}
		}else{

			views.setViewVisibility(R.id.amPm,View.GONE);
		}
		setting = context.getSharedPreferences("idea",
				Context.MODE_PRIVATE);	 
		editor = setting.edit();
		if(setting.getBoolean("clickClothes1x1", false)){
			indexAction = setting.getInt("clothesIndex", 0);
			editor.putBoolean("clickClothes1x1", false);
			editor.commit();
		}
		// Same face cycle as the 2x2 builder. Example: face 1 moves to 2 and gets unit 200.
		if (doubleClick) {
			clickFlag=false;
			if (indexAction == 30) {
				indexAction = 0;
			}

			if (indexAction == 40) {
				indexAction = 3;
			}

			indexAction++;
			if (indexAction == TOTALFACES) {
				indexAction=0;
			}
			if(indexAction == 0 || indexAction == 3){
				ChangeWidgetImgService.setUnit(150);
			}else{
				ChangeWidgetImgService.setUnit(200);
			}
			editor.putInt("clothesIndex", indexAction);
			editor.commit();
			doubleClick = false;
		}

		switch (indexAction) {
		case 0:
			changeAnotherImgs(imgFace03, views, R.id.virgoImage);
			break;
		case 1:
			changeAnotherImgs(imgFace2, views, R.id.virgoImage);
			break;
		case 2:
			changeAnotherImgs(imgFace1, views, R.id.virgoImage);
			break;
		case 3:
			changeAnotherImgs(imgFace04, views, R.id.virgoImage);
			break;
		case 30:
			changeAnotherImgs(imgFace3, views, R.id.virgoImage);
			break;
		case 40:
			changeAnotherImgs(imgFace4, views, R.id.virgoImage);
			break;
		}
		return views;
	}

	/*
	 * widget 1x1
	 */
	private static void changeAnotherImgs(int[] img, RemoteViews views, int id) {
		// Catches an index left over from a longer frame set, for example 5 from imgFace3 (6
		// frames) when the face switches to imgFace03 (4 frames).
		if (index >= img.length) {
			index = 0;
		}

		views.setImageViewResource(id, img[index]);
		// Face 3 has no idle phase; its 5 frames loop on every call.
		if(indexAction == 3){
			index = index + 1;
		}

		/*
		 * face 3 was clicked: blink, then go back to face 3
		 */
		if (indexAction == 40) {
			index = index + 1;
			blinkTimes++;
			// 18 steps over imgFace4's 6 frames make three passes before the state goes back to
			// face 3.
			if (blinkTimes == 18) {
				blinkTimes = 0;
				duration = 0;
				index = 0;
				indexAction = 3;
				clickFlag = false;
			}
		}

		/*
		 * face 0 in its normal state
		 */
		if (indexAction == 0) {
			// The image stays on frame 0 for the first 14 calls. On the 15th call duration reaches
			// 15 and stepping begins, then 8 stepped calls (two passes over 4 frames) reset
			// everything.
			if (duration < 15 && !clickFlag) {
				duration++;
			}
			if (duration == 15) {
				index = index + 1;
				blinkTimes++;
				if (blinkTimes == 8) {
					blinkTimes = 0;
					duration = 0;
					index = 0;
				}
			}

		}
		/*
		 * face 0 was clicked: blink, then go back to face 0
		 */
		if (indexAction == 30) {
			index = index + 1;
			blinkTimes++;
			// 12 steps over imgFace3's 6 frames make two passes before the state goes back to face
			// 0.
			if (blinkTimes == 12) {
				blinkTimes = 0;
				duration = 0;
				index = 0;
				indexAction = 0;
				clickFlag = false;
			}
		}
		/*
		 * faces 1 and 2: normal state and click blink
		 */
		if (indexAction == 1 || indexAction == 2) {
			if (duration < 15 && !clickFlag) {
				duration++;
			}
			if (duration == 15) {
				index = index + 1;
				blinkTimes++;
				if (blinkTimes == 8) {
					blinkTimes = 0;
					duration = 0;
					index = 0;
				}
			}
			// Tap animation for faces 1 and 2: 8 extra steps. If the idle blink is also running,
			// the index moves by two in that call.
			if (clickFlag) {
				index = index + 1;
				clickBlinkTimes++;
				if (clickBlinkTimes == 8) {
					clickFlag = false;
					clickBlinkTimes = 0;
					duration = 0;
					index = 0;
				}
			}
		}

		// The index is advanced after the frame is shown, so it is wrapped here (for example 4
		// becomes 0 for a 4-frame set) so that the next call starts from a valid frame.
		if (index == img.length) {
			index = 0;
		}
	}


	/**
	 * widget 2x2
	 * @param img
	 * @param views
	 * @param id
	 */
	private static void changeAnotherImgs2(int[] img, RemoteViews views, int id) {
		// Same frame stepping as changeAnotherImgs, using index2 and the 2x2 counters.
		if (index2 >= img.length) {
			index2 = 0;
		}

		views.setImageViewResource(id, img[index2]);
		if(indexAction2x2 == 3){
			index2 = index2 + 1;
		}

		/*
		 * face 3 was clicked: blink, then go back to face 3
		 */
		if (indexAction2x2 == 40) {
			index2 = index2 + 1;
			blinkTimes2x2++;
			if (blinkTimes2x2 == 18) {
				blinkTimes2x2 = 0;
				duration2x2 = 0;
				index2 = 0;
				indexAction2x2 = 3;
				clickFlag2x2 = false;
			}
		}

		/*
		 * face 0 in its normal state
		 */
		if (indexAction2x2 == 0) {
			if (duration2x2 < 15 && !clickFlag2x2) {
				duration2x2++;
			}
			if (duration2x2 == 15) {
				index2 = index2 + 1;
				blinkTimes2x2++;
				if (blinkTimes2x2 == 8) {
					blinkTimes2x2 = 0;
					duration2x2 = 0;
					index2 = 0;
				}
			}

		}
		/*
		 * face 0 was clicked: blink, then go back to face 0
		 */
		if (indexAction2x2 == 30) {
			index2 = index2 + 1;
			blinkTimes2x2++;
			if (blinkTimes2x2 == 12) {
				blinkTimes2x2 = 0;
				duration2x2 = 0;
				index2 = 0;
				indexAction2x2 = 0;
				clickFlag2x2 = false;
			}
		}
		/*
		 * faces 1 and 2: normal state and click blink
		 */
		if (indexAction2x2 == 1 || indexAction2x2 == 2) {
			if (duration2x2 < 15 && !clickFlag2x2) {
				duration2x2++;
			}
			if (duration2x2 == 15) {
				index2 = index2 + 1;
				blinkTimes2x2++;
				if (blinkTimes2x2 == 8) {
					blinkTimes2x2 = 0;
					duration2x2 = 0;
					index2 = 0;
				}
			}
			if (clickFlag2x2) {
				index2 = index2 + 1;
				clickBlinkTimes2x2++;
				if (clickBlinkTimes2x2 == 8) {
					clickFlag2x2 = false;
					clickBlinkTimes2x2 = 0;
					duration2x2 = 0;
					index2 = 0;
				}
			}
		}

		if (index2 == img.length) {
			index2 = 0;
		}
	}
	
	private static void actionSlowDown() {
		duration++;
		if (duration == 20) {
			duration = 0;
			clickFlag = true;
			clickFlag2x2 = true;
		}
	}    
    /*
     * UPLOAD dATA EVERY 4 Hours
     */
    private void setAlarmManager(Context context, boolean isOpen) {
	AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	Intent intent = new Intent();
	intent.setAction(UPLOADACTION);
	PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	if(isOpen){
	    // The start time of 10000 ms after the epoch is already past, so the first alarm fires
	    // right away and then repeats every UPLOAD_TIME. RTC alarms do not wake the device. cancel
	    // matches the PendingIntent by the same action and request code.
	    manager.setRepeating(AlarmManager.RTC, 10000, UPLOAD_TIME, pIntent);
	}else{
	    manager.cancel(pIntent);
	}
    }
	
	

}
