/*
 * Two blocking HTTP helpers on HttpURLConnection sharing one 15-second connect and read timeout:
 * one sends a HEAD request to read a URL's Last-Modified time, the other sends a GET with a query
 * string and parses the body as JSON. Both turn every exception into a sentinel (0 or null) and
 * disconnect in finally, so callers must check the return value instead of catching.
 */
package com.talbetra.propelling;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Milliseconds, used as both the connect and the read timeout of each request.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * The url's Last-Modified time in ms (a HEAD request), 0 on failure or when it has none.
	 */
	public static long getHeaderFieldsModifiedTime(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("HEAD");
			// Any status other than 200 gives 0, the same value as a missing header, so callers
			// cannot tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			return conn.getLastModified();
		} catch (Exception e) {
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GETs url?name=value&... (values URL-encoded) and returns the body as JSON, null on failure.
	 */
	public static JSONObject getJSON(String url, String[][] params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			for (int i = 0; i < params.length; i++) {
				// The first pair opens the query with '?' and later ones join with '&'. Only
				// values are encoded, so {{"a","1"},{"b","x y"}} gives url?a=1&b=x+y.
				sb.append(i == 0 ? "?" : "&");
				sb.append(params[i][0]).append("=").append(URLEncoder.encode(params[i][1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered in memory before parsing; a body that is not a JSON
			// object throws and ends as null below.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
