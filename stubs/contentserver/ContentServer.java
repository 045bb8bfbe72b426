// Stand-in for the app's content server: lists, author info, attachments, files and counters from data/.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {
	static final File DATA = new File("stubs/contentserver/data");
	static final Charset GB = Charset.forName("GB2312");
	// Row fields the app reads that this stand-in does not keep: sent as 0 and "".
	static final String[] ZERO_INTS = { "fid", "posttableid", "typeid", "sortid", "readperm", "dateline", "lastpost",
			"views", "replies", "updatetime", "is_test", "digest", "attachment", "moderated", "stickreply",
			"recommends", "recommend_add", "favtimes", "sharetimes", "cover" };
	static final String[] EMPTY_STRS = { "path_cover_aid_url", "path_preview_aid_url", "avator_space_url",
			"lastposter", "name", "comments", "path_cover_aid", "path_preview_aid" };
	static final String[] ATT_ZERO_INTS = { "aid", "pid", "uid", "dateline", "remote", "readperm", "price", "isimage",
			"width", "thumb", "picid" };
	static final Comparator<Item> ORDER = Comparator.<Item>comparingInt(t -> -t.displayorder)
			.thenComparingInt(t -> -t.uploadtime).thenComparingInt(t -> -t.tid);
	static final Object LOCK = new Object();

	static HttpServer server;
	static ExecutorService executor;
	static Properties index;
	static Map<Integer, Item> items;

	static class Item {
		int tid, pictype, authorid, displayorder, uploadtime, views, praises, downloads;

		Item(int tid) {
			this.tid = tid;
			pictype = num("pictype");
			authorid = num("authorid");
			displayorder = num("displayorder");
			uploadtime = num("uploadtime");
			views = num("mobile_view_count");
			praises = num("praise_count");
			downloads = num("mobile_download");
		}

		int num(String key) {
			return Integer.parseInt(str(key));
		}

		String str(String key) {
			return index.getProperty("item." + tid + "." + key, "");
		}
	}

	public static void main(String[] args) {
		start(args[0]);
	}

	/** Starts on the host and port of address (the app's server_address); does nothing when running. */
	public static synchronized void start(String address) {
		if (server != null)
			return;
		try {
			load();
			URI uri = URI.create(address);
			HttpServer s = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			executor = Executors.newFixedThreadPool(4);
			s.setExecutor(executor);
			s.createContext("/", ContentServer::handle);
			s.start();
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		executor.shutdown();
		server = null;
	}

	// Reads the index afresh, so a restart begins from the data's counters.
	static void load() throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(DATA, "index.properties")),
				StandardCharsets.UTF_8)) {
			p.load(r);
		}
		synchronized (LOCK) {
			index = p;
			items = new TreeMap<>();
			for (String k : p.stringPropertyNames())
				if (k.startsWith("item.") && k.endsWith(".pictype")) {
					int tid = Integer.parseInt(k.split("\\.")[1]);
					items.put(tid, new Item(tid));
				}
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		String reply = null;
		synchronized (LOCK) {
			switch (path) {
			case "/api/init": // verifymode=1 is accepted and changes nothing
				reply = list(items.values(), 0, Integer.MAX_VALUE, null);
				break;
			case "/api/page": {
				int type = Integer.parseInt(q.get("type"));
				reply = list(items.values().stream().filter(t -> t.pictype == type).toList(),
						Integer.parseInt(q.get("pn")), Integer.parseInt(q.get("rn")), null);
				break;
			}
			case "/api/author_threads": {
				int author = Integer.parseInt(q.get("author"));
				List<Item> mine = items.values().stream().filter(t -> t.authorid == author).toList();
				reply = list(mine, Integer.parseInt(q.get("pn")), Integer.parseInt(q.get("rn")),
						List.of("download_cnt", mine.stream().mapToInt(t -> t.downloads).sum(),
								"praise_cnt", mine.stream().mapToInt(t -> t.praises).sum(),
								"product_cnt", mine.size()));
				break;
			}
			case "/api/author_info": {
				String a = "author." + q.get("author") + ".";
				reply = index.getProperty(a + "name") == null ? json("result", 1)
						: json("result", 0, "weixin", index.getProperty(a + "weixin", ""),
								"QQ", index.getProperty(a + "QQ", ""),
								"sinaweibo", index.getProperty(a + "sinaweibo", ""),
								"zhanku", index.getProperty(a + "zhanku", ""),
								"taobao", index.getProperty(a + "taobao", ""),
								"introduce", index.getProperty(a + "introduce", ""));
				break;
			}
			case "/api/attachment":
				reply = attachments(q.get("tid"));
				break;
			case "/api/count": {
				Item t = items.get(Integer.parseInt(q.get("tid")));
				if (t != null)
					switch (q.get("op")) {
					case "view" -> t.views++;
					case "praise_add" -> t.praises++;
					case "praise_sub" -> t.praises--;
					case "download" -> t.downloads++;
					}
				reply = "";
				break;
			}
			}
		}
		if (reply != null) {
			send(ex, 200, "text/plain; charset=GB2312", reply.getBytes(GB));
			return;
		}
		File f = new File(DATA, path).getCanonicalFile();
		if (f.isFile() && f.toPath().startsWith(DATA.getCanonicalFile().toPath()))
			send(ex, 200, path.endsWith(".svg") ? "image/svg+xml" : "image/png", Files.readAllBytes(f.toPath()));
		else
			send(ex, 404, null, new byte[0]);
	}

	// result 0, the extra top-level pairs, then the rows pn..pn+rn of the sorted items, keyed by tid.
	static String list(Iterable<Item> from, int pn, int rn, List<Object> extra) {
		List<Item> sorted = new ArrayList<>();
		from.forEach(sorted::add);
		sorted.sort(ORDER);
		List<Object> kv = new ArrayList<>(List.of("result", 0));
		if (extra != null)
			kv.addAll(extra);
		for (Item t : sorted.subList(Math.min(pn, sorted.size()), (int) Math.min((long) pn + rn, sorted.size())))
			kv.addAll(List.of(String.valueOf(t.tid), row(t)));
		return json(kv.toArray());
	}

	static String row(Item t) {
		List<Object> kv = new ArrayList<>(List.of("tid", t.tid, "pictype", t.pictype, "authorid", t.authorid,
				"displayorder", t.displayorder, "uploadtime", t.uploadtime, "mobile_view_count", t.views,
				"praise_count", t.praises, "mobile_download", t.downloads,
				"subject", t.str("subject"), "author", index.getProperty("author." + t.authorid + ".name", ""),
				"introduce", t.str("introduce"), "copyright", t.str("copyright"),
				"path_cover", "t/" + t.tid + "/cover.png", "path_preview", "t/" + t.tid + "/preview.png",
				"avator_icon", "/a/" + t.authorid + ".png"));
		for (String k : ZERO_INTS)
			kv.addAll(List.of(k, 0));
		for (String k : EMPTY_STRS)
			kv.addAll(List.of(k, ""));
		return json(kv.toArray());
	}

	// One row per file in t/<tid>/att/, by name; none when the folder is absent.
	static String attachments(String tid) {
		File[] files = new File(DATA, "t/" + tid + "/att").listFiles();
		List<Object> kv = new ArrayList<>(List.of("result", 0));
		if (files != null) {
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				List<Object> r = new ArrayList<>(List.of("tid", Integer.parseInt(tid), "filename", name,
						"href", "t/" + tid + "/att/" + name, "filesize", (int) files[i].length(),
						"attachment", "", "description", ""));
				for (String k : ATT_ZERO_INTS)
					r.addAll(List.of(k, 0));
				kv.addAll(List.of(String.valueOf(i + 1), json(r.toArray())));
			}
		}
		return json(kv.toArray());
	}

	// A JSON object of the key/value pairs; string values are URL-encoded in GB2312.
	static String json(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			b.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":")
					.append(v instanceof String s ? '"' + URLEncoder.encode(s, GB) + '"' : v);
		}
		return b.append('}').toString();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
