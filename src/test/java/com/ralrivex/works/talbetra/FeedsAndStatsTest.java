/*
 * Robolectric tests for the recommendation feed and the daily usage counts. A JSON feed is written
 * into a temporary site folder, which a server started in setUp serves. The feed is fetched either
 * through the feed logic or after a connectivity broadcast, saved in the app's files, and shown as
 * a dialog when the main screen opens. Usage counts kept in the clockdata file are uploaded as
 * lines that end up in the site's stats.log, and the tests compare these with lines built by
 * line(). tearDown stops the server and restores the default locale, which several tests change.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.talbetra.propelling.FeedsInfo;
import com.talbetra.propelling.HandleFeedsDialog;
import com.talbetra.propelling.HandleFeedsDialogLogicImpl;
import com.talbetra.propelling.RecommendDlg;
import com.zd.upload.DataManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedsAndStatsTest {

	/**
	 * Action of the periodic upload alarm that HostKit.alarm is asked for in the last test.
	 */
	private static final String UPLOAD = "com.android.widget.timeclick.UplaodData";
	/**
	 * The download intent is expected to carry "rec.apk", the last path segment of this URL, as
	 * its apk name.
	 */
	private static final String REC_URL = "http://download.acme.example/app/rec.apk";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final Locale locale = Locale.getDefault();
	private File site;
	/**
	 * Feed modification times are given as base plus whole minutes (60000, 120000, 180000), so
	 * each rewrite reports a strictly later Last-Modified.
	 */
	private long base;

	@Before
	public void setUp() throws Exception {
		HostKit.restartProcess();
		site = tmp.newFolder("site");
		StandInKit.startServer(site);
		// server copies carry whole seconds (HTTP dates), an hour back
		base = (System.currentTimeMillis() / 1000 - 3600) * 1000;
	}

	@After
	public void tearDown() throws Exception {
		StandInKit.stopServer();
		Locale.setDefault(locale);
	}

	/** The server's feed for sid 3007, last modified at mtime. */
	private void feed(long id, long limitTime, long mtime) throws Exception {
		// 3007 is the same sid that appears as s=3007 in the expected stats lines.
		File f = new File(site, "pop/3007.json");
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write("{\"id\":" + id + ",\"title\":\"New app " + id + "\",\"body\":\"Try it\",\"type\":0,\"url\":\""
				+ REC_URL + "\",\"left\":\"Download\",\"right\":\"Ignore\",\"limit_time\":" + limitTime + "}");
		w.close();
		// The server reports this time as Last-Modified, and the fetch uses it to decide whether
		// to ask for the feed at all.
		f.setLastModified(mtime);
	}

	/** What PropellingService's timer does. */
	private void fetch() {
		// saved() is read right after this call, so the tests rely on doFeeds having finished its
		// fetch and save before it returns.
		HandleFeedsDialogLogicImpl.getInstance(app).doFeeds(new HandleFeedsDialog(app));
	}

	private long saved() {
		FeedsInfo info = FeedsInfo.getFeedsDialogInfoFromFile(app);
		// -1 marks "no feed saved", which no test feed uses as its id.
		return info == null ? -1 : info.getId();
	}

	private TalbeTraActivity main() {
		return Robolectric.buildActivity(TalbeTraActivity.class).setup().get();
	}

	private Intent startedDownload() {
		Intent i;
		// Drains the queue of started services and skips any that are not DownloadService, so a
		// second call will not see intents already taken; it returns null once the queue is empty.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void newerFeedIsFetchedSavedAndShownOnceADayWithItsDownload() throws Exception {
		// Only a simplified Chinese default locale gets the feed saved (see the next test), so it
		// is set before anything is fetched.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		feed(5, 0, base);
		// the network comes up: the feed is asked for in the background
		Set<Thread> before = StandInKit.threads();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		StandInKit.joinNewThreads(before);
		assertEquals(5, saved());

		// The first opening shows the saved feed as a RecommendDlg, with its title, body and both
		// button labels taken from the JSON.
		main();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof RecommendDlg);
		assertTrue(dlg.isShowing());
		assertEquals("New app 5", ((TextView) dlg.findViewById(R.id.recommend_title_id)).getText().toString());
		assertEquals("Try it", ((TextView) dlg.findViewById(R.id.recommend_detail_id)).getText().toString());
		assertEquals("Download", ((TextView) dlg.findViewById(R.id.recommend_btn_left)).getText().toString());
		assertEquals("Ignore", ((TextView) dlg.findViewById(R.id.recommend_btn_right)).getText().toString());
		// once a day
		main();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// The left ("Download") button closes the dialog and starts DownloadService with the feed
		// URL, the "TalbeTra" folder, the apk name from the URL and type 1.
		dlg.findViewById(R.id.recommend_btn_left).performClick();
		assertFalse(dlg.isShowing());
		Intent download = startedDownload();
		assertEquals(REC_URL, download.getStringExtra("url"));
		assertEquals("TalbeTra", download.getStringExtra("downloadDir"));
		assertEquals("rec.apk", download.getStringExtra("apkName"));
		assertEquals(1, download.getIntExtra("type", 0));
		// the dialog's receiver is gone: only the two screens' hear of the download
		assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent("talbetraBroadcast")).size());
	}

	@Test
	public void feedIsTakenInSimplifiedChineseOnlineAndOnlyWhenNewer() throws Exception {
		// US and traditional Chinese locales, then simplified Chinese while offline, each leave
		// nothing saved; only the fourth fetch, online in simplified Chinese, saves id 5.
		feed(5, 0, base);
		Locale.setDefault(Locale.US);
		fetch();
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		fetch();
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		StandInKit.network(false);
		fetch();
		assertEquals(-1, saved());
		StandInKit.network(true);
		fetch();
		assertEquals(5, saved());

		feed(6, 0, base); // same Last-Modified: not asked for
		fetch();
		assertEquals(5, saved());
		// The Last-Modified time is later, so the feed is fetched, but its id 4 is below the saved
		// 5 and is not taken.
		feed(4, 0, base + 60000); // newer copy of an older feed
		fetch();
		assertEquals(5, saved());
		// Both a later time and a higher id are needed; 7 replaces 5.
		feed(7, 0, base + 120000);
		fetch();
		assertEquals(7, saved());

		// the network receiver asks at most every four hours
		feed(8, 0, base + 180000);
		Set<Thread> before = StandInKit.threads();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		StandInKit.joinNewThreads(before);
		// Id 8 is newer in both id and time, so 7 staying saved shows that this broadcast made no
		// request.
		assertEquals(7, saved());
	}

	@Test
	public void feedIsShownOnlyWhileValid() throws Exception {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		// A limit_time one minute in the past means the feed is still fetched, but the main screen
		// shows no dialog. The other tests use 0 and their feeds are shown.
		feed(5, System.currentTimeMillis() - 60000, base);
		fetch();
		main();
		assertNull(ShadowDialog.getLatestDialog());

		// A limit a day ahead and a minute-later mtime let id 6 replace 5 and be shown.
		feed(6, System.currentTimeMillis() + 86400000L, base + 60000);
		fetch();
		main();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof RecommendDlg);
		// closed with Back, its receiver goes too: only the two screens' stay
		dlg.onBackPressed();
		assertFalse(dlg.isShowing());
		assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent("talbetraBroadcast")).size());
	}

	@Test
	public void downloadOfflineAsksForNetworkThenRetries() throws Exception {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		feed(5, 0, base);
		fetch();
		TalbeTraActivity main = main();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The network goes down only after the dialog is shown, so it is the Download click that
		// meets the offline case.
		StandInKit.network(false);
		dlg.findViewById(R.id.recommend_btn_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(app.getString(R.string.update_network_not_available), shadowOf(ask).getMessage().toString());

		// network settings
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(dlg.isShowing());
		assertNull(startedDownload());

		// retry once the network is back
		dlg.findViewById(R.id.recommend_btn_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ask.isShowing());
		// The network is restored before the positive button is pressed; that press starts the
		// download and closes the recommendation.
		StandInKit.network(true);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(REC_URL, startedDownload().getStringExtra("url"));
		assertFalse(dlg.isShowing());
	}

	private File clockdata() {
		return new File(app.getFilesDir(), "clockdata");
	}

	private static String day(int offset) {
		// Formats today's date shifted by offset days as yyyy-MM-dd, the form used in clockdata
		// entries and in dt=; offset -1 gives yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private List<String> statsLog() throws Exception {
		File log = new File(site, "stats.log");
		// A missing log reads as an empty list, so a test where nothing was uploaded can check for
		// emptiness.
		return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
	}

	private static String line(String day, int wo, int cu) {
		// Country and language are read from the default locale at call time; only dt, wo and cu
		// vary between calls, and every other field is fixed.
		return "s=3007|ac=1|c=" + Locale.getDefault().getCountry() + "|lg=" + Locale.getDefault().getLanguage()
				+ "|ch=1030001003|dt=" + day + "|uuid=000000000000000000000000000000|wo=" + wo + "|cu=" + cu
				+ "|co=0|bu=0|bo=0|ao=0|al=0|ck=0|mg=0|cm=0|su=0,0";
	}

	@Test
	public void dayCountsReachTheServerOnceAndAreThenCleared() throws Exception {
		// Keeps the test clear of midnight, so the dates computed here match the day the app
		// records.
		StandInKit.awayFromMidnight();
		String yesterday = day(-1);
		String today = day(0);
		// yesterday's counts, as the app left them
		FileWriter w = new FileWriter(clockdata());
		// Three entries for yesterday, wo twice and cu once, should become wo=2 and cu=1 in the
		// first uploaded line.
		w.write(yesterday + ",wo\n" + yesterday + ",cu\n" + yesterday + ",wo\n");
		w.close();

		// opening the main screen counts it and uploads each kept day, oldest first
		Set<Thread> before = StandInKit.threads();
		// Opening the main screen adds a wo entry for today, which gives the second line,
		// line(today, 1, 0).
		main();
		StandInKit.joinNewThreads(before);
		assertEquals(Arrays.asList(line(yesterday, 2, 1), line(today, 1, 0)), statsLog());
		assertFalse(clockdata().exists());
		assertTrue(DataManager.getInstance().readIsUploaded(app));

		// once a day: the next opening is only counted
		before = StandInKit.threads();
		main();
		StandInKit.joinNewThreads(before);
		assertEquals(2, statsLog().size());
		assertEquals(Arrays.asList(today + ",wo"), Files.readAllLines(clockdata().toPath()));
	}

	@Test
	public void uploadThatFailsOrFindsNoNetworkKeepsTheDayForLater() throws Exception {
		StandInKit.awayFromMidnight();
		String today = day(0);
		// With the server stopped, the upload cannot succeed; today's wo entry stays in clockdata
		// and the uploaded flag stays false.
		StandInKit.stopServer();
		Set<Thread> before = StandInKit.threads();
		main();
		StandInKit.joinNewThreads(before);
		assertEquals(Arrays.asList(today + ",wo"), Files.readAllLines(clockdata().toPath()));
		assertFalse(DataManager.getInstance().readIsUploaded(app));

		// the widget's four-hourly upload finds no network: nothing is sent
		StandInKit.startServer(site);
		// A widget instance is created before the upload alarm is fired.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget);
		StandInKit.network(false);
		// No threads are joined here, because while offline the alarm sends nothing and the log
		// stays empty.
		HostKit.fire(HostKit.alarm(UPLOAD));
		assertTrue(statsLog().isEmpty());
		assertFalse(DataManager.getInstance().readIsUploaded(app));

		// online again: the kept day goes up
		StandInKit.network(true);
		before = StandInKit.threads();
		HostKit.fire(HostKit.alarm(UPLOAD));
		StandInKit.joinNewThreads(before);
		List<String> log = statsLog();
		assertEquals(1, log.size());
		// Exactly one line goes up, carrying the day kept from the failed attempt with wo=1.
		assertTrue(log.get(0), log.get(0).contains("|dt=" + today + "|") && log.get(0).contains("|wo=1|"));
		assertTrue(DataManager.getInstance().readIsUploaded(app));
	}
}
