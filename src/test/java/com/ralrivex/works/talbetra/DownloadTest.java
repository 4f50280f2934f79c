/*
 * Robolectric tests of the download paths. The main screen's button starts DownloadService and
 * shows a progress notification. The service keeps per-url bookkeeping and answers through
 * broadcasts. Network and storage are checked before any download. DownloadingActivity saves to
 * /sdcard and opens the installer. Files are served from a temporary folder by a local HTTP server
 * started in setUp and stopped in tearDown, and external storage reads as mounted unless a test
 * changes it. Download threads are joined and the main looper idled, so their posted updates reach
 * the notifications and screens before asserting.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zd.upload.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * MIME type of an Android package, which the install intents must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private File site;
	private File sdcard;

	@Before
	public void setUp() throws Exception {
		HostKit.restartProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		site = tmp.newFolder("site");
		StandInKit.startServer(site);
	}

	@After
	public void tearDown() throws Exception {
		StandInKit.stopServer();
		// Removes /sdcard only when linkSdcard created it in this test.
		if (sdcard != null) {
			sdcard.delete();
		}
	}

	private Intent started(Class<?> service) {
		Intent i;
		// Drains the started-service queue until an intent for the given class turns up; other
		// services ahead of it are dropped, and null means none was found.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return i;
			}
		}
		return null;
	}

	/** The main screen's download button, and the service it starts. */
	private ServiceController<DownloadService> downloadFromMainScreen() {
		TalbeTraActivity main = Robolectric.buildActivity(TalbeTraActivity.class).setup().get();
		StandInKit.receiversHearThroughScreen(main);
		main.findViewById(R.id.gdownload).performClick();
		// Builds the service from the intent the button started and runs its first command with
		// start id 1.
		return Robolectric.buildService(DownloadService.class, started(DownloadService.class)).create().startCommand(0, 1);
	}

	private Notification note(int id) {
		return shadowOf(nm).getNotification(id);
	}

	private View view(Notification n) {
		// Inflates the notification's RemoteViews so its texts and progress bar can be read.
		return n.contentView.apply(app, null);
	}

	private static int progress(View v) {
		return ((ProgressBar) v.findViewById(R.id.download_notifybar_progress_id)).getProgress();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void runService(ServiceController<DownloadService> service, Intent intent) {
		// Later commands use start id 2; idling the main looper lets posted work and toasts run
		// before the test checks them.
		service.withIntent(intent).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainScreenDownloadShowsProgressLandsOnCardAndOpensInstaller() throws Exception {
		// A 10000-byte file at the path the main screen downloads.
		byte[] apk = StandInKit.serve(site, "app/app_latest_widget.apk", 10000);
		// Threads alive now, so the download threads started later can be told apart and joined.
		Set<Thread> before = StandInKit.threads();
		ServiceController<DownloadService> service = downloadFromMainScreen();

		// the service's broadcast reaches the screen: an ongoing notification, the download begins
		StandInKit.runUntil(() -> note(0) != null);
		Notification n = note(0);
		// While downloading, the notification is ongoing and cannot be cleared.
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, n.flags);
		assertEquals("RalriVex", text(view(n), R.id.download_notifybar_title_id));
		assertEquals(app.getString(R.string.download_begin), ShadowToast.getTextOfLatestToast());

		// progress: whole percents of the length
		StandInKit.joinNewThreads(before);
		StandInKit.runUntil(() -> progress(view(note(0))) > 0);
		View v = view(note(0));
		assertEquals(10000, ((ProgressBar) v.findViewById(R.id.download_notifybar_progress_id)).getMax());
		// The percent is integer progress × 100 / 10000: for example, 2500 bytes show 25%.
		assertEquals(progress(v) * 100 / 10000 + "%", text(v, R.id.download_notifybar_progress_text_id));

		// finished: the file is in the card's TalbeTra folder and the installer opens on it
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File(Environment.getExternalStorageDirectory(), "TalbeTra/RalriVex");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		n = note(0);
		// Once done, the notification is auto-cancel only and no longer ongoing.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
		assertEquals("100%", text(view(n), R.id.download_notifybar_progress_text_id));
		// Tapping views the saved file as a package, and the same file is also opened at once.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + file.getAbsolutePath()), install.getData());
		assertEquals(APK, install.getType());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(install.getData(), opened.getData());

		// the service hears of it and the screen says so
		runService(service, started(DownloadService.class));
		assertEquals(app.getString(R.string.download_finish_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileSentWithoutItsLengthShowsNoPercentBelowZeroAndLands() throws Exception {
		final byte[] apk = StandInKit.serve(site, "app/app_latest_widget.apk", 10000);
		// Takes the HttpServer behind the served folder and replaces its root handler.
		HttpServer server = (HttpServer) Class.forName("StandInServer").getField("server").get(null);
		server.removeContext("/");
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
			ex.getResponseBody().write(apk);
			ex.close();
		});
		downloadFromMainScreen();
		// With no length sent there is no total to divide by, so every percent text shown is
		// collected and none may be negative.
		List<String> shown = new ArrayList<String>();
		StandInKit.runUntil(() -> {
			Notification n = note(0);
			if (n != null) {
				shown.add(text(view(n), R.id.download_notifybar_progress_text_id));
			}
			// Polls until the notification reaches its finished, auto-cancel state.
			return n != null && n.flags == Notification.FLAG_AUTO_CANCEL;
		});
		for (String percent : shown) {
			assertFalse(percent, percent.startsWith("-"));
		}
		// Even without a length, the last text shown must be 100%.
		assertEquals("100%", shown.get(shown.size() - 1));
		File file = new File(Environment.getExternalStorageDirectory(), "TalbeTra/RalriVex");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingFileEndsInFailNotificationAndToast() throws Exception {
		// No file is served, so the download fails.
		ServiceController<DownloadService> service = downloadFromMainScreen();
		StandInKit.runUntil(() -> note(0) != null && note(0).flags == Notification.FLAG_AUTO_CANCEL);
		Notification n = note(0);
		// On failure the progress bar is hidden and the fail text is set in the notification
		// extras.
		assertEquals(View.INVISIBLE, view(n).findViewById(R.id.download_notifybar_progress_id).getVisibility());
		assertEquals(app.getString(R.string.download_fail_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "TalbeTra/RalriVex").exists());
		// No installer opens and no file is left on the card.
		assertNull(shadowOf(app).getNextStartedActivity());

		runService(service, started(DownloadService.class));
		assertEquals(app.getString(R.string.download_fail_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceStartsEachUrlOnceAtATimeAndFreesItAfterwards() throws Exception {
		// Registered directly, with no screen, to handle the service's broadcasts.
		app.registerReceiver(new DownloadBroadcast(), new IntentFilter("talbetraBroadcast"));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		String a = "http://download.acme.example/a.apk";
		String b = "http://download.acme.example/b.apk";
		// the card went away: the notification side tells and hands the url back (type 5)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		// url, type sent, then the broadcast's type and label
		Object[][] steps = {
				{ a, 1, 4, 0 },  // new: download it with its label
				{ a, 1, 1, -1 }, // still downloading: only "downloading"
				{ b, 1, 4, 1 },  // another url, another label
				{ a, 4, 3, -1 }, // finished
				{ a, 1, 4, 0 },  // again, same label
				{ a, 3, 2, -1 }, // failed
		};
		// Sent types: 1 start, 4 finished, 3 failed. Broadcast types: 4 begin with a slot label, 1
		// already downloading, 3 finished, 2 failed. The label is read with default 0, so -1 means
		// the service sent -1 itself. Once a finishes, its slot 0 is free again.
		for (Object[] s : steps) {
			runService(service, new Intent(app, DownloadService.class).putExtra("url", (String) s[0])
					.putExtra("type", (Integer) s[1]).putExtra("downloadDir", "TalbeTra").putExtra("apkName", "x.apk"));
			// Only the last broadcast after each step is checked.
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			Intent last = sent.get(sent.size() - 1);
			assertEquals(s[0], last.getStringExtra("url"));
			assertEquals(s[2], last.getIntExtra("type", 0));
			assertEquals(s[3], last.getIntExtra("label", 0));
		}
		// The fail toast came last; the downloading, finish and no-card toasts appeared along the
		// way.
		assertEquals(app.getString(R.string.download_fail_text), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast(app.getString(R.string.downloading)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.download_finish_text)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.test_sd)));
		// the notification side found no card and handed each url back, so b starts again
		Intent back;
		// Feeds each type-5 hand-back to the service until no more are waiting.
		while ((back = started(DownloadService.class)) != null) {
			assertEquals(5, back.getIntExtra("type", 0));
			runService(service, back);
		}
		// b was handed back, so it starts afresh: the service answers type 4, not 1.
		runService(service, new Intent(app, DownloadService.class).putExtra("url", b).putExtra("type", 1));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(4, sent.get(sent.size() - 1).getIntExtra("type", 0));
		// No notification is left once the hand-backs are handled.
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void mainScreenDownloadNeedsNetworkAndCard() {
		TalbeTraActivity main = Robolectric.buildActivity(TalbeTraActivity.class).setup().get();
		// Drops services started while the screen was set up, so the last check sees only the
		// clicks.
		shadowOf(app).clearStartedServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.gdownload).performClick();
		// With only the card missing, the toast asks for it.
		assertEquals(app.getString(R.string.test_sd), ShadowToast.getTextOfLatestToast());
		StandInKit.network(false);
		main.findViewById(R.id.gdownload).performClick();
		// Network and card both fail now and the toast is no_net, so the network is checked before
		// the card.
		assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		// a Wi-Fi-only tablet, its Wi-Fi off, has no mobile network at all
		ShadowToast.reset();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		main.findViewById(R.id.gdownload).performClick();
		assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		// None of the three clicks started the service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** DownloadingActivity saves to /sdcard/: the host links it to the card. */
	private void linkSdcard() throws Exception {
		File link = new File("/sdcard");
		// File.exists follows the link and is false when its target is gone, so such a stale link
		// is deleted and made again.
		if (Files.isSymbolicLink(link.toPath()) && !link.exists()) {
			link.delete();
		}
		if (!link.exists()) {
			Files.createSymbolicLink(link.toPath(), Environment.getExternalStorageDirectory().toPath());
			// Kept only when made here, so tearDown deletes nothing it did not create.
			sdcard = link;
		}
	}

	/** The screen with V 8 (counted as the main guide's download), up before any download news is handled. */
	private static DownloadingActivity downloadingScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadingActivity.class).putExtra("V", 8);
		return Robolectric.buildActivity(DownloadingActivity.class, intent).create().start().resume().get();
	}

	@Test
	public void downloadingScreenShowsProgressThenInstalls() throws Exception {
		linkSdcard();
		byte[] apk = StandInKit.serve(site, "ralrivex/ralrivex_latest_virgo.apk", 20000);
		Set<Thread> before = StandInKit.threads();
		DownloadingActivity screen = downloadingScreen();
		// The screen posts a notification with id R.string.app_name while downloading and removes
		// it when done.
		assertNotNull(note(R.string.app_name));

		StandInKit.runUntil(() -> screen.isFinishing());
		StandInKit.joinNewThreads(before);
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.progressBar1);
		assertEquals(20000, bar.getMax());
		assertEquals(20000, bar.getProgress());
		// The progress text is bytes read over the total length.
		assertEquals("20000/20000", ((TextView) screen.findViewById(R.id.progress_view)).getText().toString());
		assertArrayEquals(apk, Files.readAllBytes(new File("/sdcard/ralrivex.apk").toPath()));
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File("/sdcard/ralrivex.apk")), install.getData());
		assertEquals(APK, install.getType());
		assertNull(note(R.string.app_name));
		// V 8 counts a download from the main guide for the statistics
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// One count for today's date under the key "mg".
		assertEquals(1, DataManager.getInstance().readFromFile(app, today, "mg"));
		// Deleted so the next test does not find the file.
		new File("/sdcard/ralrivex.apk").delete();
	}

	@Test
	public void downloadingScreenClosesOnCancelAndOnFailure() throws Exception {
		linkSdcard();
		// cancel: nothing installed afterwards
		StandInKit.serve(site, "ralrivex/ralrivex_latest_virgo.apk", 20000);
		Set<Thread> before = StandInKit.threads();
		DownloadingActivity screen = downloadingScreen();
		screen.findViewById(R.id.cancelDownloading).performClick();
		// Cancel finishes the screen at once with a cancel toast.
		assertTrue(screen.isFinishing());
		assertEquals(app.getString(R.string.cancel_download), ShadowToast.getTextOfLatestToast());
		// Waits for the download thread and idles the main looper; afterwards there is still no
		// installer, no notification and no other toast.
		StandInKit.joinNewThreads(before);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(note(R.string.app_name));
		assertEquals(app.getString(R.string.cancel_download), ShadowToast.getTextOfLatestToast());
		new File("/sdcard/ralrivex.apk").delete();

		// failure (the server has no such file)
		new File(site, "ralrivex/ralrivex_latest_virgo.apk").delete();
		DownloadingActivity failing = downloadingScreen();
		StandInKit.runUntil(() -> failing.isFinishing());
		// Failure finishes the screen with the download_f toast and starts nothing.
		assertEquals(app.getString(R.string.download_f), ShadowToast.getTextOfLatestToast());
		assertNull(note(R.string.app_name));
		assertNull(shadowOf(failing).getNextStartedActivity());
	}
}
