/*
 * Stand-in for the servers the app calls and which can't be had here: the recommendation feed
 * (feeds.example), the statistics server (widget.stats.example) and the download/web servers
 * (download.acme.example, download.vendor.example, www.acme.example). JDK only.
 *
 * Run (as root for port 80; stubs/hosts sends those names to 127.0.0.1):
 *   java stubs/StandInServer.java <folder> [port]
 * The server answers by the request's Host header, from <folder>:
 *   feeds.example         GET/HEAD /1/pop/<sid>  ->  <folder>/pop/<sid>.json (404 when absent),
 *                         Last-Modified = the file's mtime; the query (uuid, pm, ...) is ignored
 *   widget.stats.example  any request: appends the URL-decoded p parameter as a line to
 *                         <folder>/stats.log and answers 200
 *   any other host        GET/HEAD /<path>  ->  <folder>/<path> (404 when absent),
 *                         e.g. <folder>/zdstrike/strike_stand.apk, <folder>/mobile/web/index_en.html
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StandInServer implements HttpHandler {
	private static final String FEED_PATH = "/1/pop/";

	private final File folder;

	/** The server main started, so that a test that starts it in-process can stop it. */
	public static HttpServer server;

	public StandInServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/StandInServer.java <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new StandInServer(new File(args[0]).getCanonicalFile()));
		server.start();
		System.out.println("stand-in server on 127.0.0.1:" + port + " serving " + args[0]);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			String path = ex.getRequestURI().getPath();
			if (path == null || path.length() == 0) {
				path = "/";
			}
			if (host.equals("widget.stats.example")) {
				String p = param(ex.getRequestURI().getRawQuery(), "p");
				if (p != null) {
					FileWriter log = new FileWriter(new File(folder, "stats.log"), true);
					log.write(p + "\n");
					log.close();
				}
				send(ex, 200, null);
			} else if (host.equals("feeds.example")) {
				if (path.startsWith(FEED_PATH) && path.indexOf('/', FEED_PATH.length()) < 0) {
					send(ex, 200, new File(folder, "pop/" + path.substring(FEED_PATH.length()) + ".json"));
				} else {
					send(ex, 404, null);
				}
			} else {
				send(ex, 200, new File(folder, path.substring(1)));
			}
		} finally {
			ex.close();
		}
	}

	/** Sends the file (with its mtime as Last-Modified), or 404 when it is not a file in the folder. */
	private void send(HttpExchange ex, int code, File file) throws IOException {
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		if (file != null && (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getPath() + File.separator))) {
			code = 404;
			file = null;
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
				+ ex.getRequestURI() + " -> " + code);
		if (file == null) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		ex.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
		ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json"
				: file.getName().endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, file.length() == 0 ? -1 : file.length());
		InputStream in = new FileInputStream(file);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}

	/** The URL-decoded value of a query parameter, or null. */
	private static String param(String rawQuery, String name) throws IOException {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}
}
