// Stand-in for the content backend the app talks to, for the tests and the start command: not the
// real server. It is reached as an HTTP proxy for appserver.example, app.example and weather.example
// and answers from an in-memory store seeded by stubs/server/seed.json (property stub.seed).
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	private static final Gson GSON = new Gson();
	private static final String IMG = "http://appserver.example/g2manage/upload/";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final List<String> PROFILE = List.of("realname", "sex", "postcode", "company", "phone", "email",
			"address", "qq", "web", "des");
	private static final Map<String, String> PAGES = Map.of("Needs_Page", "needs", "Adv_Page", "adv", "Help_Page", "help");
	private static final Map<String, BiFunction<String, Map<String, String>, Object>> ROUTES = new HashMap<>();
	private static Map<String, List<Map<String, String>>> db;
	private static int nextId;
	private static boolean started;

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	public static synchronized void start(int port) {
		if (started) {
			return;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			db = GSON.fromJson(Files.readString(Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"))),
					new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
			// items are keyed by the id name of their kind (iid, proid, gid), all one id here
			table("item").forEach(r -> Stream.of("iid", "proid", "gid").forEach(k -> r.put(k, r.get("id"))));
			nextId = db.values().stream().flatMap(List::stream).flatMap(r -> Stream.of(r.get("id"), r.get("bid")))
					.filter(s -> s != null).mapToInt(Integer::parseInt).max().orElse(0) + 1;
			server.createContext("/", BackendServer::handle);
			server.start();
			started = true;
		} catch (BindException e) {
			// another copy already serves this port
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static {
		on("ZChannel_List", (n, q) -> where("channel", "parent", "0").stream().map(c -> {
			Map<String, Object> m = new LinkedHashMap<>(c);
			m.put("son", where("channel", "parent", c.get("chid")));
			return m;
		}).collect(Collectors.toList()));
		on("Channel_List", (n, q) -> where("channel", "parent", q.get("id")));
		on("Adv_List", (n, q) -> table("adv"));
		on("Help_List", (n, q) -> table("help"));
		on("Ver_Android", (n, q) -> table("version").get(0));
		on("SchKey_Cid", (n, q) -> page(table("keyword"), q));
		on("News_List Pro_List Group_List Company_List Show_List", (n, q) -> page(where("item", "chid", q.get("id")), q));
		on("Pro_ListTj", (n, q) -> page(where("item", "chid", q.get("id"), "tj", q.get("str")), q));
		on("Pro_ListSon Pro_ListSonTj", (n, q) -> {
			Set<String> sons = where("channel", "parent", q.get("id")).stream().map(c -> c.get("chid")).collect(Collectors.toSet());
			return page(table("item").stream().filter(r -> sons.contains(r.get("chid"))
					&& (n.equals("Pro_ListSon") || r.getOrDefault("tj", "").equals(q.get("str")))).collect(Collectors.toList()), q);
		});
		on("Company_List_latorlog", (n, q) -> page(near(where("item", "chid", q.get("id")), q), q));
		on("Boshuai_List", (n, q) -> page(near(table("item").stream().filter(r -> find("channel", "chid", r.get("chid"),
				"type", "company") != null).collect(Collectors.toList()), q), q));
		on("News_SchAll", (n, q) -> page(table("item").stream().filter(r -> r.get("title").contains(q.getOrDefault("str", ""))
				|| r.getOrDefault("des", "").contains(q.getOrDefault("str", ""))).collect(Collectors.toList()), q));
		on("News_Page Pro_Page Group_Page Company_Page Show_Page Needs_Page Adv_Page Help_Page",
				(n, q) -> html(find(PAGES.getOrDefault(n, "item"), "id", q.get("id"))));

		on("NewsDis_List", (n, q) -> page(named(where("newsdis", "iid", q.get("id"))), q));
		on("ProDis_List", (n, q) -> page(named(where("prodis", "proid", q.get("id"))), q));
		on("News_DisCount", (n, q) -> String.valueOf(where("newsdis", "iid", q.get("id")).size()));
		on("Pro_DisCount", (n, q) -> String.valueOf(where("prodis", "proid", q.get("id")).size()));
		on("NewsDis_Add", (n, q) -> comment(q, "newsdis", "iid", "ititle", find("item", "id", q.get("obj.iid"))));
		on("ProDis_Add", (n, q) -> comment(q, "prodis", "proid", "ptitle", find("item", "id", q.get("obj.proid"))));
		on("CompanyDis_Add", (n, q) -> comment(q, "companydis", "comid", "ctitle", find("item", "id", q.get("obj.comid"))));
		on("NewsDis_Local", (n, q) -> page(where("newsdis", "uid", q.get("uid")), q));
		on("ProDis_Local", (n, q) -> page(where("prodis", "uid", q.get("uid")), q));

		on("Blog_List", (n, q) -> page(where("blog", "chid", q.get("id")), q));
		on("Blog_Json", (n, q) -> {
			Map<String, String> b = find("blog", "bid", q.get("id"));
			return b == null ? "" : b;
		});
		on("Blog_Add", (n, q) -> write(q, "blog", "bid", "obj.chid", "obj.title", "obj.content"));
		on("BlogRe_List", (n, q) -> page(where("blogre", "bid", q.get("id")), q));
		on("BlogRe_Add", (n, q) -> comment(q, "blogre", "bid", "btitle", find("blog", "bid", q.get("obj.bid"))));
		on("BlogRe_Local", (n, q) -> page(where("blogre", "uid", q.get("uid")), q));
		on("Needs_List", (n, q) -> page(where("needs", "chid", q.get("id"), "type", q.get("type")), q));
		on("Needs_Add", (n, q) -> write(q, "needs", "id", "obj.chid", "obj.type", "obj.title", "obj.content"));
		on("Sug_Add", (n, q) -> {
			if (blank(q, "obj.title", "obj.content")) {
				return "0";
			}
			add(q, "sug", "id");
			return "1";
		});

		on("Fav_List", (n, q) -> page(where("fav", "uid", q.get("uid")), q));
		on("Fav_Add", (n, q) -> {
			Map<String, String> item = find("item", "id", q.get("obj.infoid"));
			if (item == null || user(q.get("obj.uid")) == null || blank(q, "obj.infotype")) {
				return "0";
			}
			if (find("fav", "uid", q.get("obj.uid"), "infoid", item.get("id")) != null) {
				return "-1";
			}
			add(q, "fav", "id").put("infotitle", item.get("title"));
			return "1";
		});
		on("Fav_Del", (n, q) -> table("fav").removeIf(f -> f.get("id").equals(q.get("id")) && f.get("uid").equals(q.get("uid"))) ? "1" : "0");

		on("User_Login", (n, q) -> {
			Map<String, String> u = find("user", "username", q.get("obj.username"), "password", q.get("obj.password"));
			return u == null ? "0" : u.get("id");
		});
		on("User_Reg", (n, q) -> blank(q, "obj.username", "obj.password") ? "0"
				: find("user", "username", q.get("obj.username")) != null ? "-1" : add(q, "user", "id").get("id"));
		on("User_Json", (n, q) -> {
			Map<String, String> u = user(q.get("id"));
			return u == null ? "" : PROFILE.stream().collect(Collectors.toMap(k -> k, k -> u.getOrDefault(k, ""), (a, b) -> a, LinkedHashMap::new));
		});
		on("User_Update", (n, q) -> {
			Map<String, String> u = user(q.get("info.uid"));
			if (u == null) {
				return "0";
			}
			PROFILE.stream().filter(k -> q.containsKey("info." + k)).forEach(k -> u.put(k, q.get("info." + k)));
			return "1";
		});
		on("User_Pass", (n, q) -> {
			Map<String, String> u = user(q.get("uid"));
			if (u == null || blank(q, "password")) {
				return "-1";
			}
			if (!u.get("password").equals(q.get("obj.password"))) {
				return "0";
			}
			u.put("password", q.get("password"));
			return "1";
		});
		on("User_UpLogo", (n, q) -> {
			Map<String, String> u = user(q.get("id"));
			if (u == null || blank(q, "logo")) {
				return "0";
			}
			u.put("head", q.get("logo"));
			return "1";
		});
		on("User_Logo", (n, q) -> {
			Map<String, String> u = user(q.get("id"));
			return u == null ? "" : u.getOrDefault("head", "");
		});

		ROUTES.put("/MobiSoft/apk/", (n, q) -> n.equals(table("version").get(0).get("apkName")) ? ("apk " + n).getBytes(UTF_8) : null);
		ROUTES.put("/g2manage/upload/", (n, q) -> db.values().stream().flatMap(List::stream)
				.anyMatch(r -> n.equals(r.get("logo"))) ? png(n) : null);
		ROUTES.put("/Weather/", (n, q) -> {
			Map<String, String> w = find("weather", "city", q.get("str"));
			return w == null ? Map.of() : Map.of("weatherinfo", w);
		});
		ROUTES.put("/IMEI/saveImei", (n, q) -> {
			if (find("imei", "imei", q.get("imei")) == null) {
				table("imei").add(new LinkedHashMap<>(Map.of("imei", q.getOrDefault("imei", ""),
						"soft", q.getOrDefault("soft", ""), "cid", q.getOrDefault("id", ""))));
			}
			return "1";
		});
	}

	private static void on(String names, BiFunction<String, Map<String, String>, Object> route) {
		for (String name : names.split(" ")) {
			ROUTES.put("/MobiSoft/" + name, route);
		}
	}

	// Requests come in proxy form (absolute URI) or plain; unknown /MobiSoft/ paths answer "[]".
	private static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		String dir = path.substring(0, path.lastIndexOf('/') + 1), name = path.substring(dir.length());
		int status = 200;
		Object reply;
		try {
			Map<String, String> q = form(uri.getRawQuery());
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			BiFunction<String, Map<String, String>, Object> route = ROUTES.containsKey(path) ? ROUTES.get(path) : ROUTES.get(dir);
			reply = route != null ? route.apply(name, q) : dir.equals("/MobiSoft/") ? "[]" : null;
		} catch (RuntimeException e) {
			status = 500;
			reply = String.valueOf(e);
		}
		if (reply == null) {
			status = 404;
			reply = "";
		}
		byte[] body;
		String type;
		if (reply instanceof byte[]) {
			body = (byte[]) reply;
			type = dir.equals("/MobiSoft/apk/") ? "application/vnd.android.package-archive" : "image/png";
		} else if (reply instanceof String) {
			body = ((String) reply).getBytes(UTF_8);
			type = (((String) reply).startsWith("<!DOCTYPE html>") ? "text/html" : "text/plain") + "; charset=utf-8";
		} else {
			body = GSON.toJson(reply).getBytes(UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static List<Map<String, String>> table(String t) {
		return db.computeIfAbsent(t, k -> new ArrayList<>());
	}

	// rows of t matching the key/value pairs in kv; a null value matches nothing
	private static List<Map<String, String>> where(String t, String... kv) {
		return table(t).stream().filter(r -> IntStream.range(0, kv.length / 2)
				.allMatch(i -> kv[2 * i + 1] != null && kv[2 * i + 1].equals(r.get(kv[2 * i])))).collect(Collectors.toList());
	}

	private static Map<String, String> find(String t, String... kv) {
		List<Map<String, String>> rows = where(t, kv);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Map<String, String> user(String id) {
		return find("user", "id", id);
	}

	// page "page" (from 1) of "size" rows; past the end an empty list
	private static List<?> page(List<?> rows, Map<String, String> q) {
		int size = Integer.parseInt(q.getOrDefault("size", "12"));
		int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size;
		return from < 0 || from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	private static boolean blank(Map<String, String> q, String... keys) {
		return Arrays.stream(keys).anyMatch(k -> q.getOrDefault(k, "").isEmpty());
	}

	// stores the request's obj.* fields as a new row of t, newest first
	private static Map<String, String> add(Map<String, String> q, String t, String idKey) {
		Map<String, String> r = new LinkedHashMap<>();
		q.forEach((k, v) -> {
			if (k.startsWith("obj.")) {
				r.put(k.substring(4), v);
			}
		});
		r.put(idKey, String.valueOf(nextId++));
		r.put("regtime", LocalDateTime.now().format(TIME));
		table(t).add(0, r);
		return r;
	}

	private static String write(Map<String, String> q, String t, String idKey, String... required) {
		if (user(q.get("obj.uid")) == null || blank(q, required)) {
			return "0";
		}
		add(q, t, idKey);
		return "1";
	}

	// "-1" when the same user already posted the same text on target; a title sent along is kept
	private static String comment(Map<String, String> q, String t, String key, String titleKey, Map<String, String> target) {
		if (target == null || user(q.get("obj.uid")) == null || blank(q, "obj.content")) {
			return "0";
		}
		if (find(t, key, q.get("obj." + key), "uid", q.get("obj.uid"), "content", q.get("obj.content")) != null) {
			return "-1";
		}
		add(q, t, "id").putIfAbsent(titleKey, target.get("title"));
		return "1";
	}

	// the app shows a comment's uid as its author
	private static List<Map<String, String>> named(List<Map<String, String>> rows) {
		return rows.stream().map(r -> {
			Map<String, String> m = new LinkedHashMap<>(r);
			Map<String, String> u = user(r.get("uid"));
			m.put("uid", u == null ? r.get("uid") : u.get("username"));
			return m;
		}).collect(Collectors.toList());
	}

	// rows with coordinates, nearest to the request's lat/lng first
	private static List<Map<String, String>> near(List<Map<String, String>> rows, Map<String, String> q) {
		double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lng = Double.parseDouble(q.getOrDefault("lng", "0"));
		rows.removeIf(r -> !r.containsKey("maplat"));
		rows.sort(Comparator.comparingDouble(r -> Math.hypot(Double.parseDouble(r.get("maplat")) - lat,
				Double.parseDouble(r.get("maplng")) - lng)));
		return rows;
	}

	private static String html(Map<String, String> r) {
		if (r == null) {
			return null;
		}
		String title = esc(r.get("title"));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + esc(r.get("regtime")) + "</p>" + (r.containsKey("logo") ? "<img src=\"" + IMG + r.get("logo") + "\">" : "")
				+ "<p>" + esc(r.getOrDefault("content", r.get("des"))).replace("\n", "<br>") + "</p></body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[96 * 72];
		Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
		img.setRGB(0, 0, 96, 72, pixels, 0, 96);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
