package com.nordevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (the .asp list endpoints and image files on the *.example hosts,
 * which can't be had). It answers from a data file (stubs/data/catalogue.json, or the file named by
 * -Dstub.data) and serves the pictures in the img/ folder beside it (else stubs/data/img), on 127.0.0.1:80; stubs/hosts
 * maps the code's host names there. Each request is printed on one line and kept in {@link #log}.
 * Run alone: java -cp <test class path> com.nordevex.stubs.StubServer [data file]
 */
public class StubServer {

	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;
	private static JSONObject data;
	private static File imgDir;
	private static final Pattern VARIANT = Pattern.compile("(.+?)_url0[12](_thum0[12])?\\.(png|jpg)");

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : System.getProperty("stub.data", "stubs/data/catalogue.json")));
		System.out.println("stub server on 127.0.0.1:80, Ctrl-C ends it");
	}

	public static synchronized void start() throws Exception {
		start(new File(System.getProperty("stub.data", "stubs/data/catalogue.json")));
	}

	/** (Re)loads the data file and starts listening if not yet. */
	public static synchronized void start(File file) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		imgDir = new File(file.getAbsoluteFile().getParentFile(), "img");
		if (!imgDir.isDirectory()) {
			imgDir = new File("stubs/data/img");
		}
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) {
		int status = 200;
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (path.contains("/img/")) {
				File f = new File(imgDir, name);
				Matcher m = VARIANT.matcher(name);
				if (!f.isFile() && m.matches()) {
					f = new File(imgDir, m.group(1) + ".png");
				}
				body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
				type = name.endsWith(".jpg") ? "image/jpeg" : "image/png";
			} else {
				Object answer = answer(name, q);
				body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			status = 500;
			e.printStackTrace();
			ex.close();
		}
		String line = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + decode(ex.getRequestURI().getRawPath())
				+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + decode(ex.getRequestURI().getRawQuery())) + " -> " + status;
		log.add(line);
		System.out.println("[stub] " + line);
	}

	private static Object answer(String endpoint, Map<String, String> q) throws Exception {
		String opt = q.containsKey("opt") ? q.get("opt") : "";
		int top = num(q.get("top"), Integer.MAX_VALUE);
		int page = num(q.get("page"), 1);
		switch (endpoint) {
		case "list01.asp":
			if (opt.equals("SL")) {
				List<JSONObject> stars = rows("stars", null, null, 0);
				for (JSONObject s : stars) {
					s.put("cnt", rows("photos", "starName", s.getString("starName"), 0).size());
					String thumb = url(s.remove("thumb") + "_url01");
					s.put("thumUrl01", thumb + "_thum01.png").put("thumUrl02", thumb + "_thum02.png");
				}
				return page(stars, top, page);
			}
			return photos(rows("photos", "starName", q.get("starName"), num(q.get("regID"), 0)));
		case "list02.asp":
			return photos(rows("frames", "title", q.get("title"), num(q.get("regID"), 0)));
		case "list03.asp":
			if (opt.equals("V")) {
				List<JSONObject> videos = rows("videos", null, null, 0);
				for (JSONObject v : videos) {
					String thumb = url(v.remove("thumb") + "_url01");
					v.put("url01", v.remove("url")).put("thumUrl01", thumb + "_thum01.png").put("thumUrl02", thumb + "_thum02.png");
				}
				return page(videos, top, page);
			}
			if (opt.equals("SLP")) {
				List<JSONObject> albums = photos(rows("albums", null, null, 0));
				for (JSONObject a : albums) {
					a.put("cnt", rows("albumPhotos", "starName", a.getString("starName"), 0).size());
				}
				return page(albums, top, page);
			}
			return page(photos(rows("albumPhotos", "starName", q.get("starName"), 0)), top, page);
		case "list04.asp":
			List<JSONObject> notices = rows("notices", "flag", q.get("flag"), 0);
			return page(notices, top, page);
		case "list05.asp":
			List<JSONObject> events = rows("events", null, null, 0);
			for (JSONObject e : events) {
				String thumb = url(e.remove("thumb") + "_url01");
				e.put("thumUrl01", thumb + "_thum01.png").put("thumUrl02", thumb + "_thum02.png");
			}
			return new JSONObject().put("Rows", page(events, top, page));
		case "log.asp":
			return new JSONObject().put("result", "ok");
		default:
			return null;
		}
	}

	/** Rows of a table, newest (highest regID) first, where key equals value and regID is above minId. */
	private static synchronized List<JSONObject> rows(String table, String key, String value, int minId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = data.optJSONArray(table);
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject row = new JSONObject(all.getJSONObject(i).toString());
			if ((key == null || row.optString(key).equals(value)) && row.getInt("regID") > minId) {
				out.add(row);
			}
		}
		Collections.sort(out, (a, b) -> b.optInt("regID") - a.optInt("regID"));
		return out;
	}

	/** A row's "file" becomes url01/url02 addresses and bare thumbnail file names beside url01. */
	private static List<JSONObject> photos(List<JSONObject> rows) throws Exception {
		for (JSONObject r : rows) {
			String file = (String) r.remove("file");
			r.put("url01", url(file + "_url01.png")).put("url02", url(file + "_url02.png"))
					.put("thumUrl01", file + "_url01_thum01.png").put("thumUrl02", file + "_url01_thum02.png");
		}
		return rows;
	}

	private static JSONArray page(List<JSONObject> rows, int top, int page) {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * top; i >= 0 && i < rows.size() && i < page * (long) top; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	private static String url(String file) {
		return data.optString("imageBase", "http://photo.example/img/") + file;
	}

	private static int num(String s, int empty) {
		return (s == null || s.isEmpty()) ? empty : Integer.parseInt(s);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
				}
			}
		}
		return map;
	}

	/** Percent-decodes as UTF-8; raw non-ASCII bytes (read as ISO-8859-1 by the server) pass as they are. */
	private static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length) {
				out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
				i += 2;
			} else {
				out.write(in[i] == '+' ? ' ' : in[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
