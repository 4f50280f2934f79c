/*
 * Drives the app's info screens under Robolectric: the about screen's mail and version actions,
 * the web page screen's choice of page and language, its link rewriting, error view and downloads,
 * and the prompt screen that leads to the other clock app once that package is installed. Each
 * test builds the activity it needs with Robolectric.buildActivity(...).setup() and reads what it
 * started from the shadows. Some tests change the JVM's default locale, and restoreLocale puts it
 * back after each test. The last test resets the logic singletons first, so the settings screens
 * start from fresh state.
 */
package com.ralrivex.works.talbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/**
	 * Captured once when the class loads, before any test here sets a locale, so restoreLocale has
	 * the host's default to return to.
	 */
	private static final Locale DEFAULT = Locale.getDefault();
	// the app's parameters: english, the channel string, no phone ids, software 3007, versionName
	private static final String PARAMS = "page_ver=2&appName=virgo_clock_widget&local_lang=%s&chanel=1030001003"
			+ "&uuid=000000000000000000000000000000&sid=3007&ver=1.0";

	/**
	 * Expected texts are read through the application context's getString, so the assertions
	 * follow the resource tables instead of fixed strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void restoreLocale() {
		// Locale.setDefault is global to the JVM, so without this reset a locale chosen in page()
		// would carry over into the tests that run after it.
		Locale.setDefault(DEFAULT);
	}

	private static String text(Activity a, int id) {
		// The id must name a TextView; any other view type makes the cast throw.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutMailsTheServiceAndLongPressOnVersionShowsTheChannel() {
		// setup() takes the screen through create, start and resume, so the listeners it wires up
		// are in place before the clicks.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("service@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("message/rfc822", mail.getType());

		// no mail app on the device
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Once checkActivities(true) is set, starting an activity that nothing resolves throws, so
		// this second click tests the path where no mail app is found, which shows the no_email
		// toast.
		about.findViewById(R.id.email).performClick();
		assertEquals(context.getString(R.string.no_email), ShadowToast.getTextOfLatestToast());

		// performLongClick returns what the long-click listener returned, and true means it
		// handled the press; the version text is then replaced by the channel string.
		assertTrue(about.findViewById(R.id.myversion).performLongClick());
		assertEquals(context.getString(R.string.channel), text(about, R.id.myversion));
	}

	private WebView page(Locale locale, String expectedPage, String lang) {
		// The locale is set before the screen is built because the page and its local_lang are
		// checked right after setup; lang fills the %s in PARAMS.
		Locale.setDefault(locale);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView view = (WebView) web.findViewById(R.id.WebView);
		assertEquals("http://www.acme.example/mobile/web/" + expectedPage + "?" + String.format(PARAMS, lang),
				shadowOf(view).getLastLoadedUrl());
		return view;
	}

	@Test
	public void webPageInTheUsersLanguageWithTheAppsParameters() {
		// Simplified Chinese gets index_cn, while Taiwan and Hong Kong both get index_tw; all
		// three send "zh". Any other language gets index_en with its own code, for example "de"
		// for Germany.
		page(Locale.SIMPLIFIED_CHINESE, "index_cn.html", "zh");
		page(Locale.TRADITIONAL_CHINESE, "index_tw.html", "zh");
		page(new Locale("zh", "HK"), "index_tw.html", "zh");
		page(Locale.GERMANY, "index_en.html", "de");
		WebView view = page(Locale.US, "index_en.html", "en");

		// a link the user follows carries the parameters too, after its own query
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Returning true means the client handled the link itself; the URL actually loaded is the
		// rewritten one checked next.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://www.acme.example/a.html"));
		assertEquals("http://www.acme.example/a.html?" + String.format(PARAMS, "en"), shadowOf(view).getLastLoadedUrl());
		// The join depends on the link: a.html has no query, so the parameters follow a "?";
		// a.html?id=4 already has one, so they are appended after "&" and the link becomes
		// a.html?id=4&page_ver=2&….
		client.shouldOverrideUrlLoading(view, "http://www.acme.example/a.html?id=4");
		assertEquals("http://www.acme.example/a.html?id=4&" + String.format(PARAMS, "en"), shadowOf(view).getLastLoadedUrl());
		// a link to another site gets none of them
		assertTrue(client.shouldOverrideUrlLoading(view, "http://shop.example/b.html"));
		// A link to another host is still taken over (true), but it is loaded unchanged.
		assertEquals("http://shop.example/b.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void webPageLoadedOrFailed() {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView view = (WebView) web.findViewById(R.id.WebView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// When a finish arrives with no error reported, the WebView is shown and the error text is
		// hidden.
		client.onPageFinished(view, "http://www.acme.example/");
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.INVISIBLE, web.findViewById(R.id.textErrorView).getVisibility());

		// The error is reported before the finish, as a WebView would do, and the state is checked
		// only after both calls.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://www.acme.example/");
		client.onPageFinished(view, "http://www.acme.example/");
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.textErrorView).getVisibility());
		assertEquals(context.getString(R.string.no_net), text(web, R.id.textErrorView));
		assertTrue(shadowOf(view).wasClearHistoryCalled());
	}

	@Test
	public void webPageDownloadGoesThroughTheDownloadService() {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView view = (WebView) web.findViewById(R.id.WebView);
		// The name parameter is ../apps/Clock.apk, and the expected apkName is Clock.apk, which is
		// only the part after the last slash.
		String url = "http://download.vendor.example/get?name=../apps/Clock.apk";
		shadowOf(view).getDownloadListener().onDownloadStart(url, "agent", null, "application/vnd.android.package-archive", 100);
		Intent service = shadowOf(web).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(url, service.getStringExtra("url"));
		assertEquals("TalbeTra", service.getStringExtra("downloadDir"));
		assertEquals("Clock.apk", service.getStringExtra("apkName"));
		// getIntExtra falls back to 0 here, so if the type extra were missing this check would
		// fail.
		assertEquals(1, service.getIntExtra("type", 0));

		// a name that names no file inside the folder, or none at all
		String[] bad = { "http://download.vendor.example/get?name=..", "http://download.vendor.example/x.apk" };
		// The first bad URL's name is "..", which has no file part, and the second has no name
		// parameter at all. Each still starts the service, but without an apkName;
		// getNextStartedService removes one intent per call, so each pass reads its own start.
		for (int i = 0; i < bad.length; i++) {
			shadowOf(view).getDownloadListener().onDownloadStart(bad[i], "agent", null, "", 1);
			assertNull(shadowOf(web).getNextStartedService().getStringExtra("apkName"));
		}
	}

	/**
	 * Builds the prompt screen directly with a source extra, without going through the settings
	 * screen that would normally send it.
	 */
	private TurnToRalriVexActivity turnTo(String source) {
		Intent intent = new Intent(context, TurnToRalriVexActivity.class).putExtra("TO_RALRIVEX", source);
		return Robolectric.buildActivity(TurnToRalriVexActivity.class, intent).setup().get();
	}

	/** The screen that a settings screen opens on being created. */
	private TurnToRalriVexActivity turnToFrom(Class<? extends Activity> settings, String source) {
		// Building the settings screen runs its creation, and the intent it started there is taken
		// from its shadow. If it started nothing, the value is null and the next line throws.
		Intent intent = shadowOf(Robolectric.buildActivity(settings).setup().get()).getNextStartedActivity();
		assertEquals(TurnToRalriVexActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(source, intent.getStringExtra("TO_RALRIVEX"));
		return Robolectric.buildActivity(TurnToRalriVexActivity.class, intent).setup().get();
	}

	@Test
	public void useRalriVexScreenFromBothSettingsOnceItIsInstalled() throws Exception {
		// Clears the singletons so the settings screens do not reuse the context or state of an
		// earlier test.
		HostKit.restartProcess();
		// Before the package is installed, neither settings screen starts anything when it is
		// created.
		assertNull(shadowOf(Robolectric.buildActivity(TellTimeActivity.class).setup().get()).getNextStartedActivity());
		assertNull(shadowOf(Robolectric.buildActivity(ClockSettingActivity.class).setup().get()).getNextStartedActivity());
		// A PackageInfo that carries only a package name is enough for the shadow package manager
		// to list the package as installed.
		PackageInfo ralrivex = new PackageInfo();
		ralrivex.packageName = "com.torvonix.android.ralrivex";
		shadowOf(context.getPackageManager()).installPackage(ralrivex);

		// The source names "telltime" and "clocksetting" each select the prompt's text and the
		// screen its button opens in the other app.
		TurnToRalriVexActivity fromTellTime = turnToFrom(TellTimeActivity.class, "telltime");
		assertEquals(context.getString(R.string.tellTimeText), text(fromTellTime, R.id.ad_wordsZD));
		fromTellTime.findViewById(R.id.tozdclock_btn).performClick();
		Intent strike = shadowOf(fromTellTime).getNextStartedActivity();
		assertEquals("com.torvonix.android.ralrivex", strike.getComponent().getPackageName());
		assertEquals("com.torvonix.android.ralrivex.ui.tpl.StrikeActivity", strike.getComponent().getClassName());
		// The button starts StrikeActivity in the other package and also finishes the prompt.
		assertTrue(fromTellTime.isFinishing());

		TurnToRalriVexActivity fromClock = turnToFrom(ClockSettingActivity.class, "clocksetting");
		assertEquals(context.getString(R.string.clockText), text(fromClock, R.id.ad_wordsZD));
		fromClock.findViewById(R.id.tozdclock_btn).performClick();
		Intent getup = shadowOf(fromClock).getNextStartedActivity();
		assertEquals("com.torvonix.android.ralrivex.ui.tpl.GetupActivity", getup.getComponent().getClassName());
		// getIntExtra defaults to 0, so a missing tid extra could not pass as 11.
		assertEquals(11, getup.getIntExtra("tid", 0));

		// another source keeps the layout's text and opens nothing; "no" only closes
		TurnToRalriVexActivity other = turnTo("widget");
		// A source that is neither of the two keeps the layout's own text, and its button only
		// finishes the screen.
		assertEquals(context.getString(R.string.zd_tips), text(other, R.id.ad_wordsZD));
		other.findViewById(R.id.tozdclock_btn).performClick();
		assertNull(shadowOf(other).getNextStartedActivity());
		assertTrue(other.isFinishing());
		TurnToRalriVexActivity no = turnTo("telltime");
		// The no button finishes the screen without starting anything, for a known source as well.
		no.findViewById(R.id.no_btn).performClick();
		assertTrue(no.isFinishing());
		assertNull(shadowOf(no).getNextStartedActivity());
	}
}
