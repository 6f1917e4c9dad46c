// Stand-in for every server the app calls (karaoke, ack, vote, portal, message centre, ads, ugc, static files):
// one HTTP/1.1 server on 127.0.0.1. The path alone picks the handler; tests read what it received.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** The seed data and static files; the build runs in the project directory. */
	public static final File DATA = new File(System.getProperty("stubs.data", "stubs/server/data"));
	static final Charset GBK = Charset.forName("GBK");
	static final Set<String> STATIC = Set.of("png", "jpg", "jpeg", "gif", "apk", "mp3", "mp4", "mov", "3gp", "amr", "ksc", "lrc", "html", "gz", "db", "txt");
	/** Query keys the portal client appends unencoded (Media_List's sectype); its HTTP client percent-encodes them as UTF-8. */
	static final Set<String> RAW = Set.of("sectype");
	private static final ThreadLocal<Request> CURRENT = new ThreadLocal<Request>();
	/** The files clients uploaded, for this run: served as /files/up/NAME. */
	public static final File UPLOADS = tempDir();

	/** One received request. Query, form and multipart text values are decoded (GBK on portal paths, else UTF-8; RAW keys UTF-8). */
	public static class Request {
		public String method, path, body = "";
		public byte[] raw = new byte[0];
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public String param(String name) {
			return query.containsKey(name) ? query.get(name) : fields.get(name);
		}
	}

	private final ServerSocket server;
	private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

	private StubServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::accept, "stub-server-" + port());
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts a server on the port, or on any free one for 0. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Forgets the requests received so far. */
	public void forget() {
		synchronized (received) {
			received.clear();
		}
	}

	/** Every request so far, oldest first. */
	public List<Request> received() {
		synchronized (received) {
			return new ArrayList<Request>(received);
		}
	}

	/** The latest request whose path contains pathPart, or null. */
	public Request last(String pathPart) {
		List<Request> all = received();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.contains(pathPart)) {
				return all.get(i);
			}
		}
		return null;
	}

	/** The request being answered on this thread (for handlers that need its files). */
	public static Request current() {
		return CURRENT.get();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "stub-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			boolean keep = true;
			while (keep) {
				Request r = read(in, out);
				if (r == null) {
					break;
				}
				received.add(r);
				keep = !"close".equalsIgnoreCase(r.headers.get("Connection"));
				CURRENT.set(r);
				try {
					answer(r, out, keep);
				} finally {
					CURRENT.remove();
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] bytes(InputStream in, int n) throws IOException {
		byte[] b = in.readNBytes(n);
		if (b.length < n) {
			throw new IOException("short body");
		}
		return b;
	}

	private Request read(InputStream in, OutputStream out) throws IOException {
		String first = line(in);
		while (first != null && first.isEmpty()) {
			first = line(in);
		}
		if (first == null) {
			return null;
		}
		String[] parts = first.split(" ");
		if (parts.length < 2) {
			throw new IOException("bad request line");
		}
		Request r = new Request();
		r.method = parts[0];
		String target = parts[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				r.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
			}
		}
		Charset cs = portal(r.path) ? GBK : StandardCharsets.UTF_8;
		if (q >= 0) {
			decode(target.substring(q + 1), cs, r.query);
		}
		if ("100-continue".equalsIgnoreCase(r.headers.get("Expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		if ("chunked".equalsIgnoreCase(r.headers.get("Transfer-Encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (String size = line(in); size != null; size = line(in)) {
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while (size != null && !size.isEmpty()) {
						size = line(in);
					}
					break;
				}
				body.write(bytes(in, n));
				line(in);
			}
			r.raw = body.toByteArray();
		} else if (r.headers.containsKey("Content-Length")) {
			r.raw = bytes(in, Integer.parseInt(r.headers.get("Content-Length")));
		}
		String type = r.headers.getOrDefault("Content-Type", "");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/") && boundary.find()) {
			multipart(r, boundary.group(1), cs);
			r.body = r.fields.getOrDefault("data", "");
		} else {
			r.body = new String(r.raw, cs);
			if (type.startsWith("application/x-www-form-urlencoded")) {
				decode(new String(r.raw, StandardCharsets.ISO_8859_1), cs, r.fields);
			}
		}
		return r;
	}

	private static void decode(String text, Charset cs, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, RAW.contains(k) ? StandardCharsets.UTF_8 : cs));
			} catch (IllegalArgumentException e) {
				into.put(k, v);
			}
		}
	}

	/** Splits a multipart body: parts with a filename go to files, the rest to fields. */
	private static void multipart(Request r, String boundary, Charset cs) {
		byte[] b = r.raw;
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = find(b, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			int head = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head < 0) {
				break;
			}
			int next = find(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head + 4);
			int end = next < 0 ? b.length : next;
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] content = java.util.Arrays.copyOfRange(b, head + 4, end);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), content);
				} else {
					r.fields.put(name.group(1), new String(content, headers.contains("charset=") ? StandardCharsets.UTF_8 : cs));
				}
			}
			at = next < 0 ? -1 : next + 2;
		}
	}

	private static int find(byte[] b, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static File tempDir() {
		try {
			File dir = java.nio.file.Files.createTempDirectory("stub-uploads").toFile();
			dir.deleteOnExit();
			return dir;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps uploaded bytes under a new name with the extension given; returns the path (files/up/NAME) that serves them. */
	static synchronized String keep(byte[] bytes, String ext) {
		String name = (UPLOADS.list().length + 1) + "." + ext;
		try {
			java.nio.file.Files.write(new File(UPLOADS, name).toPath(), bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		new File(UPLOADS, name).deleteOnExit();
		return "files/up/" + name;
	}

	/** A seed file of DATA, read as one JSON object. */
	static JsonObject seed(String name) {
		try {
			return JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(DATA.toPath().resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean portal(String path) {
		return !path.startsWith("/mobile-kalaok-imusic/") && !path.startsWith("/ack/") && !path.startsWith("/vote-system/")
				&& !path.startsWith("/iosmsginteface/");
	}

	private void answer(Request r, OutputStream out, boolean keep) throws IOException {
		String p = r.path;
		String ext = p.substring(p.lastIndexOf('/') + 1);
		ext = ext.contains(".") ? ext.substring(ext.lastIndexOf('.') + 1).toLowerCase() : "";
		String base = "http://" + r.headers.getOrDefault("Host", "127.0.0.1:" + port());
		try {
			if (p.startsWith("/mobile-kalaok-imusic/files/") || STATIC.contains(ext)) {
				file(r, ext, out, keep);
			} else if (p.startsWith("/mobile-kalaok-imusic/") || p.startsWith("/ack/") || p.startsWith("/vote-system/")) {
				String reply = Karaoke.answer(p.startsWith("/mobile-kalaok-imusic/") ? p.substring("/mobile-kalaok-imusic/".length()) : p, r.body, base);
				send(out, reply == null ? 404 : 200, "application/json;charset=UTF-8", (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8), null, keep);
			} else if (p.startsWith("/iosmsginteface/")) {
				send(out, 200, "application/json;charset=UTF-8", Portal.answer(r, base).getBytes(StandardCharsets.UTF_8), null, keep);
			} else {
				send(out, 200, "text/html; charset=GBK", Portal.answer(r, base).getBytes(GBK), null, keep);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(out, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null, keep);
		}
	}

	/** A file from DATA/files: by its path under /files/, else by its name (so size variants get the base file). */
	private void file(Request r, String ext, OutputStream out, boolean keep) throws IOException {
		String p = r.path;
		String rel = p.contains("/files/") ? p.substring(p.indexOf("/files/") + 7) : p.substring(p.lastIndexOf('/') + 1);
		File f = rel.startsWith("up/") ? new File(UPLOADS, p.substring(p.lastIndexOf('/') + 1)) : new File(DATA, "files/" + rel);
		if (rel.contains("..") || !f.isFile()) {
			f = new File(DATA, "files/" + p.substring(p.lastIndexOf('/') + 1));
		}
		if (p.contains("..") || !f.isFile()) {
			send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null, keep);
			return;
		}
		// Images go as plain bytes: on the test JVM URL.getContent() turns image/* into an AWT image
		// source, where a phone hands the app a stream (AsyncLoadImage reads it as one).
		String type = Map.of("apk", "application/vnd.android.package-archive", "mp4", "video/mp4", "mp3", "audio/mpeg", "html", "text/html; charset=UTF-8",
				"txt", "text/plain; charset=UTF-8").getOrDefault(ext, "application/octet-stream");
		long total = f.length(), from = 0, to = total - 1;
		String range = r.headers.get("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
		if (m != null && m.find() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, total - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				to = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
			}
			if (from >= total || from > to) {
				send(out, 416, "text/plain", new byte[0], "Content-Range: bytes */" + total, keep);
				return;
			}
			byte[] part = new byte[(int) (to - from + 1)];
			try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
				raf.seek(from);
				raf.readFully(part);
			}
			send(out, 206, type, "GET".equals(r.method) ? part : new byte[0], "Content-Range: bytes " + from + "-" + to + "/" + total, keep);
			return;
		}
		send(out, 200, type, java.nio.file.Files.readAllBytes(f.toPath()), "Accept-Ranges: bytes", keep);
	}

	private static final Map<Integer, String> REASON = Map.of(200, "OK", 206, "Partial Content", 404, "Not Found",
			416, "Requested Range Not Satisfiable", 500, "Internal Server Error");

	/** The status line carries a reason phrase and the length header is written exactly as "Content-Length:". */
	private static void send(OutputStream out, int status, String type, byte[] body, String extra, boolean keep) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(REASON.get(status)).append("\r\n");
		h.append("Content-Type: ").append(type).append("\r\n");
		if (extra != null) {
			h.append(extra).append("\r\n");
		}
		h.append("Connection: ").append(keep ? "keep-alive" : "close").append("\r\n");
		h.append("Content-Length: ").append(body.length).append("\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
