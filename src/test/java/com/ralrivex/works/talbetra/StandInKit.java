package com.ralrivex.works.talbetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Host set-up for the tests that reach the app's servers (not a test itself): the stand-in server
 * (stubs/StandInServer.java, default package, so reached by name) in this process on port 80, the
 * device's network, waits for the app's own threads, and a fresh process for the singletons that
 * keep the context of the test that made them.
 */
final class StandInKit {

	/**
	 * Only static helpers; there is no instance.
	 */
	private StandInKit() {
	}

	static void startServer(File folder) throws Exception {
		// Keeps retrying a busy port for up to 60 s.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				// A class in the default package cannot be imported from a named package. It is
				// loaded and called by name instead.
				Class.forName("StandInServer").getMethod("main", String[].class)
						.invoke(null, (Object) new String[] { folder.getPath() });
				return;
			} catch (java.lang.reflect.InvocationTargetException e) {
				// port 80 held by another run on this machine: wait for it
				if (!(e.getCause() instanceof BindException) || System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	static void stopServer() throws Exception {
		Field f = Class.forName("StandInServer").getField("server");
		HttpServer server = (HttpServer) f.get(null);
		if (server != null) {
			// Stops with no grace period. The field is cleared so a second stop does nothing.
			server.stop(0);
			f.set(null, null);
		}
	}

	/**
	 * On a device a receiver that a screen registers hears broadcasts with that screen as its
	 * context; Robolectric hands it the sender's. Makes the screen's receivers hear as on a device
	 * (they then can no longer be unregistered: call it after any that will be).
	 */
	static void receiversHearThroughScreen(final Activity screen) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only receivers registered with this screen's own base context are wrapped.
			if (w.context == screen.getBaseContext()) {
				final BroadcastReceiver receiver = w.broadcastReceiver;
				w.broadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						receiver.onReceive(screen, intent);
					}
				};
			}
		}
	}

	/** Puts a file of n bytes at path in the server's folder and gives its bytes. */
	static byte[] serve(File folder, String path, int n) throws Exception {
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++) {
			// A fixed but varying pattern, so a cut or shifted download shows up. Byte 0 is 7,
			// byte 1 is 38, and byte 9 (286) wraps to 30.
			bytes[i] = (byte) (i * 31 + 7);
		}
		File file = new File(folder, path);
		// Creates any subfolders that the path names.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return bytes;
	}

	/** The device's mobile network connected or not (Wi-Fi stays off). */
	static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		// Both the per-type entry and the active network are set, so lookups either way see the
		// same state.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Waits past midnight when it is under a minute away, so that "today" holds while a test runs. */
	static void awayFromMidnight() throws InterruptedException {
		Calendar c = Calendar.getInstance();
		// Milliseconds are left out, so left can overshoot by up to 1 s, which the extra second of
		// sleep covers. At 23:59:30, left is 30000 and the sleep is 31 s.
		long left = ((23 - c.get(Calendar.HOUR_OF_DAY)) * 3600L + (59 - c.get(Calendar.MINUTE)) * 60L
				+ (60 - c.get(Calendar.SECOND))) * 1000L;
		if (left < 60000) {
			Thread.sleep(left + 1000);
		}
	}

	static Set<Thread> threads() {
		// A copy, so later thread starts do not change the set.
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** Waits for the plain threads started since before (the app's upload, feed and download threads). */
	static void joinNewThreads(Set<Thread> before) throws InterruptedException {
		for (Thread t : threads()) {
			// "Thread-" is the default name of a thread created without one, so named threads are
			// skipped. Each join waits at most 30 s; a thread still running after that is left
			// alone.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(30000);
			}
		}
	}

	/** Runs the main thread's tasks one by one (waiting for other threads to post) until done. */
	static void runUntil(Callable<Boolean> done) throws Exception {
		ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// When idle, it sleeps briefly so worker threads can post. Otherwise it runs exactly
			// one task, so done is checked between tasks.
			if (main.isIdle()) {
				Thread.sleep(10);
			} else {
				main.runOneTask();
			}
		}
	}
}
