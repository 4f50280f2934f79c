/*
 * download records the listener, resets the flags and starts a thread that runs fetch. fetch opens
 * the connection and rejects any code other than 200. It then reports the content length, copies
 * the body in 4 KB chunks while reporting the running byte count, and finally reports the saved
 * path or the exception. Every report goes through post onto the main looper, which drops it once
 * mCanceled is set, and fetch clears mRunning in its finally block.
 */
package com.torvonix.android.ralrivex.util;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches a url on its own thread into a file. The listener is called on the main
 * thread.
 */
public class DownloadManager {

	public interface DownloadListener {
		void onStartDownload(long totalByteSize);

		void onDownloading(long downloadedByteSize);

		void onDownloadFinish(String filePath);

		void onDownloadFailed(Exception e);

		void onCanceled();
	}

	private DownloadListener mListener;
	/**
	 * Volatile, because the worker thread writes these flags while the caller's thread and the
	 * main thread read them.
	 */
	private volatile boolean mRunning = false;
	private volatile boolean mCanceled = false;
	/**
	 * Bound to the main looper, so callbacks run there whichever thread called download.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * A new manager for each download.
	 */
	public static DownloadManager getInstance() {
		return new DownloadManager();
	}

	public void setDownloadListener(DownloadListener listener) {
		mListener = listener;
	}

	/**
	 * True when no download is running: not started, or finished, failed or canceled.
	 */
	public boolean isFinished() {
		return !mRunning;
	}

	public void download(final String url, String folder, String fileName, DownloadListener listener) {
		mListener = listener;
		// Resetting the flag before the thread starts lets a manager that was cancelled report
		// again on a new download.
		mCanceled = false;
		mRunning = true;
		final File file = new File(folder, fileName);
		new Thread() {
			@Override
			public void run() {
				fetch(url, file);
			}
		}.start();
	}

	/**
	 * Stops the download; no callback but onCanceled follows.
	 */
	public void cancel() {
		mCanceled = true;
		mRunning = false;
		if (mListener != null) {
			mListener.onCanceled();
		}
	}

	private void fetch(String url, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			// getContentLength gives -1 when the server sends no length, and that value is passed
			// on unchanged.
			final long total = conn.getContentLength();
			post(new Runnable() {
				public void run() {
					mListener.onStartDownload(total);
				}
			});
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long done = 0;
			int n;
			// The cancel flag is checked before each read, so a cancel stops the copy within one
			// chunk; the partial file stays, and the posted finish is dropped.
			while (!mCanceled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				final long downloaded = done;
				post(new Runnable() {
					public void run() {
						mListener.onDownloading(downloaded);
					}
				});
			}
			// Closing here routes an error from close into onDownloadFailed; nulling the stream
			// stops finally from closing it twice.
			out.close();
			out = null;
			final String path = file.getAbsolutePath();
			post(new Runnable() {
				public void run() {
					mListener.onDownloadFinish(path);
				}
			});
		} catch (final Exception e) {
			post(new Runnable() {
				public void run() {
					mListener.onDownloadFailed(e);
				}
			});
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on success, failure and cancel alike, so isFinished turns true when the thread
			// ends.
			mRunning = false;
		}
	}

	/**
	 * Runs the callback on the main thread unless the download was canceled meanwhile.
	 */
	private void post(final Runnable callback) {
		mHandler.post(new Runnable() {
			public void run() {
				// The flag is tested when the callback runs on the main thread, so callbacks
				// queued before a cancel are dropped too.
				if (!mCanceled) {
					callback.run();
				}
			}
		});
	}

	/**
	 * A null stream is skipped, and an IOException from close is ignored.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
