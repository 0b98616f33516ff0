// Stand-in for the app's servers (user, upload, center, DSD, play stream, push, weather, search, lyric, file, web and statistics hosts):
// one loopback HTTP server that serves every host under a path prefix, answering from seed.json and what earlier calls stored.
package com.elvavik.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Paths: /user/user (FMUserUrl), /ttus (TTRequestUrl), /center/, /search/, /playstream/, /dsd/, /push/, /weather/, /web/,
 * /lrc/search and /lrc/down (lyric host), /collect/ (statistics), /files/ (songs, images, uploads, plugin zips, the update APK).
 * Usage: java -cp <classes>:<gson.jar> com.elvavik.stubserver.StubServer PORT [SECONDS]
 */
public class StubServer {
	private static HttpServer sServer;
	private static ExecutorService sExecutor;
	private static StubStore store;
	private static StubCenter sCenter;
	private static StubStream sStream;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String base = start(Integer.parseInt(args[0]));
		Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
		System.out.println(base);
		if (args.length > 1) {
			Thread.sleep(Long.parseLong(args[1]) * 1000);
			stop();
		}
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with fresh seed data; returns the base URL, ending in '/'. */
	public static synchronized String start(int port) throws Exception {
		stop();
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		String base = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
		store = new StubStore(base);
		sCenter = new StubCenter(store);
		sStream = new StubStream(store);
		sExecutor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
		sServer.setExecutor(sExecutor);
		sServer.createContext("/", StubServer::handle);
		sServer.start();
		return base;
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sExecutor.shutdownNow();
			sServer = null;
		}
	}

	static class Req {
		String method, path, range;
		byte[] body;
		JsonObject json;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		String s(String k) { String v = p.get(k); return v == null ? "" : v; }
		long l(String k, long def) { try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { return def; } }
		int i(String k, int def) { return (int) l(k, def); }
		boolean b(String k) { return "1".equals(s(k)) || "true".equalsIgnoreCase(s(k)); }
		/** The viewer: the device "uid" that the app merges into its requests. */
		long uid() { return l("uid", 0); }
	}

	static class Res {
		int status = 200;
		String type;
		byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();

		Res(String type, byte[] body) { this.type = type; this.body = body; }
	}

	static Res json(JsonObject j) { return new Res("application/json; charset=utf-8", StubStore.GSON.toJson(j).getBytes(StandardCharsets.UTF_8)); }
	static Res text(String s, String type) { return new Res(type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
	static Res notFound() { Res r = text("<html><body>404 Not Found</body></html>", "text/html"); r.status = 404; return r; }

	private static void handle(HttpExchange ex) {
		try {
			Req r = read(ex);
			Res res;
			if (r.path.startsWith("/files/")) res = files(r, r.path.substring(7));
			else synchronized (store) { res = route(r); }
			for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 || "HEAD".equals(r.method) ? -1 : res.body.length);
			if (res.body.length > 0 && !"HEAD".equals(r.method)) {
				OutputStream out = ex.getResponseBody();
				out.write(res.body);
				out.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	private static Res route(Req r) throws Exception {
		String p = r.path;
		if (p.equals("/user/user")) return sCenter.user(r);
		if (p.startsWith("/ttus/")) return sCenter.ttus(r, p.substring(6));
		if (p.startsWith("/center/")) return sCenter.center(r, p.substring(8));
		int slash = p.indexOf('/', 1);
		if (slash < 0) return p.equals("/web") ? sStream.web(r, "") : notFound();
		Res res = sStream.handle(r, p.substring(1, slash), p.substring(slash + 1));
		return res == null ? notFound() : res;
	}

	private static Req read(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		r.range = ex.getRequestHeaders().getFirst("Range");
		parse(ex.getRequestURI().getRawQuery(), r.p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		r.body = buf.toByteArray();
		if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) r.body = new GZIPInputStream(new ByteArrayInputStream(r.body)).readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(r.method) || type == null || r.body.length == 0) return r;
		if (type.startsWith("multipart/")) multipart(r, type);
		else if (type.startsWith("application/x-www-form-urlencoded")) parse(new String(r.body, StandardCharsets.UTF_8), r.p);
		else if (r.body[0] == '{') r.json = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
		return r;
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	private static void multipart(Req r, String type) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(r.body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(r.body, delim, start);
			int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0) break;
			String head = new String(r.body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(r.body, headEnd + 4, next - 2);
			Matcher name = NAME.matcher(head), file = FILE.matcher(head);
			if (name.find()) {
				if (file.find()) { r.files.put(name.group(1), data); r.fileNames.put(name.group(1), file.group(1)); }
				else r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** /files/: song/ID_Q.wav, img/NAME.png, up/NAME, plugin/ID_TIME.zip, apk/VERSION.apk; all with Content-Length and byte ranges. */
	private static Res files(Req r, String path) throws Exception {
		String name = path.substring(path.indexOf('/') + 1), stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		byte[] data;
		String type;
		synchronized (store) {
			if (path.startsWith("song/") && name.endsWith(".wav")) {
				String[] idq = stem.split("_");
				StubStore.Song s = store.songs.get(Long.parseLong(idq[0]));
				if (s == null) return notFound();
				data = StubStore.wav(s.id, s.durationMs, Integer.parseInt(idq[1]));
				type = "audio/wav";
			} else if (path.startsWith("img/")) {
				data = StubStore.png(stem);
				type = "image/png";
			} else if (path.startsWith("up/") && store.uploads.containsKey(name)) {
				data = store.uploads.get(name);
				type = name.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (path.startsWith("plugin/") && name.endsWith(".zip")) {
				StubStore.Plugin plugin = null;
				for (StubStore.Plugin pl : store.seed.plugins) if (stem.equals(pl.id + "_" + pl.publishTime)) plugin = pl;
				if (plugin == null) return notFound();
				plugin.used++;
				data = store.pluginZip(plugin);
				type = "application/zip";
			} else if (path.startsWith("apk/") && stem.equals(store.seed.update.get("versionNumber").getAsString())) {
				data = store.apk(Long.parseLong(stem));
				type = "application/vnd.android.package-archive";
			} else return notFound();
		}
		Res res = new Res(type, data);
		res.headers.put("Accept-Ranges", "bytes");
		if (r.range != null && r.range.startsWith("bytes=")) {
			String[] se = r.range.substring(6).split(",")[0].split("-", 2);
			long len = data.length;
			long start = se[0].trim().isEmpty() ? Math.max(0, len - Long.parseLong(se[1].trim())) : Long.parseLong(se[0].trim());
			long end = se[0].trim().isEmpty() || se[1].trim().isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(se[1].trim()));
			if (start >= len) {
				res.status = 416;
				res.body = new byte[0];
				res.headers.put("Content-Range", "bytes */" + len);
			} else {
				res.status = 206;
				res.body = Arrays.copyOfRange(data, (int) start, (int) end + 1);
				res.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
			}
		}
		return res;
	}
}
