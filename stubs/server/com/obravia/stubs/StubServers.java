// Server replacements: catalog, search, settings and covers over HTTP on 127.0.0.1:80, the news feeds over HTTPS on :443, answering from the files in stubs/data.
package com.obravia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

	private static final String JSON = "application/json; charset=utf-8";
	private static final Pattern COVER = Pattern.compile("/(\\d+)(_large)?\\.png"), FEED = Pattern.compile("/api/([a-z]+)");
	/** One cover colour per publication, by its place in publications.json. */
	private static final int[] COLOURS = { 0xC62828, 0x1565C0, 0x2E7D32, 0xF9A825, 0x6A1B9A, 0x00838F,
			0xEF6C00, 0x4E342E, 0xAD1457, 0x283593, 0x558B2F, 0x37474F };

	private static HttpServer sHttp;
	private static HttpsServer sHttps;
	private static boolean sServedElsewhere;

	private StubServers() {
	}

	/**
	 * Starts both servers once. Robolectric loads this class once per sandbox while the ports belong to the
	 * JVM: a port already taken is taken as the servers started by another sandbox.
	 */
	public static synchronized void start() {
		if (sHttp != null || sServedElsewhere)
			return;
		try {
			sHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			sHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			sHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		} catch (BindException e) {
			System.err.println("StubServers: ports 80/443 already in use, taken as already serving: " + e);
			stop();
			sServedElsewhere = true;
			return;
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("StubServers did not start", e);
		}
		sHttp.createContext("/", StubServers::handleHttp);
		sHttps.createContext("/", StubServers::handleHttps);
		sHttp.start();
		sHttps.start();
	}

	public static synchronized void stop() {
		if (sHttp != null)
			sHttp.stop(0);
		if (sHttps != null)
			sHttps.stop(0);
		sHttp = null;
		sHttps = null;
		sServedElsewhere = false;
	}

	/** catalog.example, search.example, settings.example and covers.example (their paths do not overlap). */
	private static void handleHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		Matcher cover = COVER.matcher(path);
		try {
			if (path.equals("/categories.json"))
				send(exchange, JSON, read("categories.json"));
			else if (path.equals("/JSON/settings_v1.json"))
				send(exchange, JSON, read("settings_v1.json"));
			else if (path.equals("/publications.json") && query.containsKey("categories"))
				send(exchange, JSON, byCategories(query.get("categories")));
			else if (path.equals("/publications.json") && query.containsKey("publications"))
				send(exchange, JSON, byIds(query.get("publications")));
			else if (path.equals("/search.aspx") && query.containsKey("search"))
				send(exchange, JSON, bySearch(query.get("search")));
			else if (cover.matches())
				send(exchange, "image/png", cover(Integer.parseInt(cover.group(1)), cover.group(2) != null));
			else
				send(exchange, null, null);
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	/** newsbackend.example / newsfeed.example: /api/<feed> is data/news/<feed>.json, a 404 while that file is missing. */
	private static void handleHttps(HttpExchange exchange) throws IOException {
		Matcher feed = FEED.matcher(exchange.getRequestURI().getPath());
		File file = new File(dataDir(), "news/" + (feed.matches() ? feed.group(1) : "") + ".json");
		send(exchange, JSON, feed.matches() && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
	}

	/** Publications whose category id is in the comma-separated list, in the data file's order. */
	private static byte[] byCategories(String ids) throws IOException {
		List<Integer> categories = ints(ids);
		List<JsonElement> found = new ArrayList<JsonElement>();
		for (JsonElement publication : publications())
			if (categories.contains(publication.getAsJsonObject().get("category_id").getAsInt()))
				found.add(publication);
		return answer(found);
	}

	/** The publications with the listed ids, in the order asked; unknown ids are left out. */
	private static byte[] byIds(String ids) throws IOException {
		JsonArray publications = publications();
		List<JsonElement> found = new ArrayList<JsonElement>();
		for (int id : ints(ids))
			for (JsonElement publication : publications)
				if (publication.getAsJsonObject().get("id").getAsInt() == id)
					found.add(publication);
		return answer(found);
	}

	/** Publications whose name contains the text, ignoring case. */
	private static byte[] bySearch(String text) throws IOException {
		List<JsonElement> found = new ArrayList<JsonElement>();
		for (JsonElement publication : publications())
			if (publication.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))
				found.add(publication);
		return answer(found);
	}

	/** A solid placeholder PNG in the publication's colour (120x160, large 360x480); null for an unknown id. */
	private static byte[] cover(int id, boolean large) throws IOException {
		JsonArray publications = publications();
		for (int i = 0; i < publications.size(); i++)
			if (publications.get(i).getAsJsonObject().get("id").getAsInt() == id)
				return png(large ? 360 : 120, large ? 480 : 160, COLOURS[i % COLOURS.length]);
		return null;
	}

	private static JsonArray publications() throws IOException {
		return JsonParser.parseString(new String(read("publications.json"), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonArray("publications");
	}

	private static byte[] answer(List<JsonElement> publications) {
		JsonArray array = new JsonArray();
		for (JsonElement publication : publications)
			array.add(publication);
		JsonObject answer = new JsonObject();
		answer.add("publications", array);
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static List<Integer> ints(String list) {
		List<Integer> ints = new ArrayList<Integer>();
		for (String id : list.split(","))
			ints.add(Integer.valueOf(id.trim()));
		return ints;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return query;
	}

	private static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/data"));
	}

	private static byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(dataDir(), name).toPath());
	}

	/** 200 with the body, or 404 when there is none. */
	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
			keyStore.load(in, password);
		}
		// The JDK's own TLS: the JDK server is not driven by other providers' engines.
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(keys.getKeyManagers(), null, null);
		return ssl;
	}

	/** A solid-colour RGB PNG. */
	private static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++)
				deflater.write(row);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerData = new DataOutputStream(header);
		headerData.writeInt(width);
		headerData.writeInt(height);
		headerData.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
