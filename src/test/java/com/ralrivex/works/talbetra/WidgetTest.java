/*
 * Checks the two home-screen widget sizes through Robolectric's AppWidgetManager shadow: the time
 * and AM/PM text, the Virgo picture and how taps change it, taps that open the main screen, the
 * presence flag for each size, the upload alarm, and that redraws and uploads stop when no widget
 * is placed. Redraws come from ChangeWidgetImgService: runRedraws runs every pending start of it,
 * and tick fires the service's own alarm and then runs the start that follows. setUp resets the
 * providers' static outfit indexes and sets Robolectric's clock to the host's time, so the widget
 * and the expected text use the same instant.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.zd.upload.DataManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * The action on the upload alarm's intent, which HostKit.alarm looks for.
	 */
	private static final String UPLOAD = "com.android.widget.timeclick.UplaodData";

	private final Context context = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager widgets;
	/**
	 * The single instant taken in setUp; the expected time is formatted from it.
	 */
	private long now;

	@Before
	public void setUp() {
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		// a new process wears the first outfit; the device's clock shows the time
		WidgetProvider.indexAction = 0;
		WidgetProvider.indexAction2x2 = 0;
		now = System.currentTimeMillis();
		// Setting Robolectric's clock to now makes the framework's clock agree with the time the
		// test formats from now.
		SystemClock.setCurrentTimeMillis(now);
	}

	/** Runs the redraw service for each start pending (onUpdate's or its own alarm's). */
	private void runRedraws() {
		Intent start;
		// getNextStartedService removes one start per call, so the loop runs until none is left.
		// Every start must be the redraw service, which runs with flags 0 and startId 1.
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertEquals(ChangeWidgetImgService.class.getName(), start.getComponent().getClassName());
			Robolectric.buildService(ChangeWidgetImgService.class, start).create().startCommand(0, 1);
		}
	}

	/** The service's alarm goes off: it starts itself again and redraws. */
	private void tick() throws Exception {
		// redrawAlarm returns null when the service set no alarm, and this call then throws.
		redrawAlarm().operation.send();
		runRedraws();
	}

	private void click(int widget, int view) {
		widgets.getViewFor(widget).findViewById(view).performClick();
		// Running the main looper delivers the click's broadcast before the widget is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int picture(int widget, int view) {
		// getCreatedFromResId gives the drawable's resource id, which is compared with the outfit
		// frames below.
		return shadowOf(((ImageView) widgets.getViewFor(widget).findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	private String text(int widget, int view) {
		return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
	}

	private ShadowAlarmManager.ScheduledAlarm redrawAlarm() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// Broadcast alarms such as the upload one have no component, so they are skipped here.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(ChangeWidgetImgService.class.getName())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void bothWidgetsShowTimeAndVirgoAndAnswerTaps() throws Exception {
		int small = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		int big = widgets.createWidget(WidgetProvider2x2.class, R.layout.widget2x2);
		runRedraws();

		// 12-hour clock (the host's setting): hh:mm and AM/PM
		String time = new SimpleDateFormat("hh:mm").format(new Date(now));
		// On the host's 12-hour clock, 13:05 would show "01:05" and "PM"; an hour below 12 gives
		// "AM".
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		String noon = c.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM";
		assertEquals(time, text(small, R.id.tvtime));
		assertEquals(noon, text(small, R.id.amPm));
		assertEquals(time, text(big, R.id.tvtime2x2));
		assertEquals(noon, text(big, R.id.amPm2x2));
		List<Integer> firstOutfit = Arrays.asList(R.drawable.g01, R.drawable.g02, R.drawable.g03, R.drawable.g04);
		assertTrue(firstOutfit.contains(picture(small, R.id.virgoImage)));
		assertTrue(firstOutfit.contains(picture(big, R.id.virgoImage2x2)));

		// a tap: Virgo plays her tapped frames from the next redraw on
		click(small, R.id.virgoImage);
		// A single tap on the 1x1 shows at the next redraw, which draws one of the tapped frames
		// g1 to g6.
		tick();
		assertTrue(Arrays.asList(R.drawable.g1, R.drawable.g2, R.drawable.g3, R.drawable.g4, R.drawable.g5, R.drawable.g6)
				.contains(picture(small, R.id.virgoImage)));

		// a double tap on the 2x2 (apart from the tap above): the next outfit, kept for the main screen
		Thread.sleep(700);
		// The 700 ms sleep before these two quick clicks keeps them from pairing with the earlier
		// tap. Together they make a double tap, which moves to the next outfit (frame e1) and
		// stores clothesIndex 1 in the "idea" preferences.
		click(big, R.id.virgoImage2x2);
		click(big, R.id.virgoImage2x2);
		tick();
		assertEquals(R.drawable.e1, picture(big, R.id.virgoImage2x2));
		assertEquals(1, context.getSharedPreferences("idea", Context.MODE_PRIVATE).getInt("clothesIndex", -1));

		// a tap on either time opens the main screen
		click(big, R.id.tvtime2x2);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TalbeTraActivity.class.getName(), open.getComponent().getClassName());
		// Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the
		// intent must carry it.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Opening the main screen leaves the stored outfit index unchanged.
		assertEquals(1, context.getSharedPreferences("idea", Context.MODE_PRIVATE).getInt("clothesIndex", -1));
		click(small, R.id.tvtime);
		assertEquals(TalbeTraActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void presenceOfEachSizeIsRecordedApartAndTheUploadAlarmSet() {
		DataManager data = DataManager.getInstance();
		// the 2x2 alone
		int big = widgets.createWidget(WidgetProvider2x2.class, R.layout.widget2x2);
		// With only the 2x2 placed, su2 is 1, su1 stays 0, and the upload alarm is already set.
		assertEquals(0, data.readIntFromPrefFile(context, "su1"));
		assertEquals(1, data.readIntFromPrefFile(context, "su2"));
		assertNotNull(HostKit.alarm(UPLOAD));

		// the host enables each provider when its first widget is placed
		int small = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		// The ENABLED broadcast is delivered to the 1x1's provider by hand, after which su1 is 1
		// as well.
		widgets.getAppWidgetProviderFor(small).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(1, data.readIntFromPrefFile(context, "su1"));
		assertEquals(1, data.readIntFromPrefFile(context, "su2"));

		// Deleting the 2x2 by its id clears su2 only.
		widgets.getAppWidgetProviderFor(big).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, big));
		assertEquals(1, data.readIntFromPrefFile(context, "su1"));
		assertEquals(0, data.readIntFromPrefFile(context, "su2"));
		// the last 2x2 gone: the 1x1 still uploads
		widgets.getAppWidgetProviderFor(big).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// After the last 2x2 is disabled, the upload alarm remains, because the 1x1 is still
		// placed.
		assertNotNull(HostKit.alarm(UPLOAD));
		widgets.getAppWidgetProviderFor(small).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, small));
		assertEquals(0, data.readIntFromPrefFile(context, "su1"));
	}

	@Test
	public void redrawAndUploadStopWhenNoWidgetIsPlaced() {
		// The service started with no widget placed sets no redraw alarm.
		Robolectric.buildService(ChangeWidgetImgService.class).create().startCommand(0, 1);
		assertNull(redrawAlarm());
		// onEnabled followed by onDisabled on a provider with no widgets leaves no upload alarm.
		new WidgetProvider().onEnabled(context);
		new WidgetProvider().onDisabled(context);
		assertNull(HostKit.alarm(UPLOAD));
	}
}
