/*
 * Stand-in for the app's backend server, which can't be had. A small HTTP server on 127.0.0.1 only, its state in
 * memory, loaded at start from seed.json beside this file. It answers each endpoint the app calls in NetBbg's
 * envelope {code, msg, data} (code 0 = success), computed from the state and the request.
 *
 * Start: java -cp <classes and org.json> server.StandInServer <port> [seed.json]   (see README)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInServer {

	/** One endpoint: returns the envelope's data, a {@link Raw} body, or throws {@link Fail}. */
	public interface Api {
		Object call(Req r) throws Exception;
	}

	/** A reply outside the envelope (the text endpoints). */
	public static final class Raw {
		final String body;

		public Raw(String body) {
			this.body = body;
		}
	}

	/** A refused request: the envelope with a non-zero code, its msg and optional data. */
	public static final class Fail extends Exception {
		final int code;
		final Object data;

		public Fail(int code, String msg) {
			this(code, msg, null);
		}

		public Fail(int code, String msg, Object data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	final Map<String, Api> routes = new HashMap<>();
	/** Uploaded and seeded files by "dir/name". */
	final Map<String, byte[]> files = new HashMap<>();
	public final State st;

	StandInServer(State st) {
		this.st = st;
		ApiAccount.register(this);
		ApiOrg.register(this);
		ApiCer.register(this);
		ApiMain.register(this);
		ApiShop.register(this);
		ApiRoom.register(this);
		ApiFeedback.register(this);
		ApiSupplyIn.register(this);
		ApiSupplyOut.register(this);
		ApiSample.register(this);
		ApiOpt.register(this);
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
		StandInServer s = new StandInServer(new State(new JSONObject(Files.readString(seed))));
		s.loadFiles(seed.resolveSibling("files"));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		// The default executor runs one exchange at a time, so the state needs no locking.
		http.createContext("/", s::handle);
		http.start();
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	private void loadFiles(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) {
			return;
		}
		try (var paths = Files.walk(dir)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				if (Files.isRegularFile(p)) {
					files.put(dir.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
				}
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		// Each exchange is answered whole or with a 500 that names the exception.
		String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
		try {
			Req r = new Req(ex, path);
			Api api = routes.get(path);
			if (api == null) {
				String file = URLDecoder.decode(path.startsWith("f/") ? path.substring(2) : path, StandardCharsets.UTF_8);
				byte[] b = files.get(file);
				String name = file.substring(file.lastIndexOf('/') + 1);
				if (b == null && st.fileNames.contains(name)) {
					b = placeholder(name);
				}
				if (b == null) {
					send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/octet-stream", b);
				}
				return;
			}
			Object rs;
			JSONObject env = new JSONObject();
			try {
				rs = api.call(r);
				env.put("code", 0).put("msg", "");
				if (rs instanceof Raw) {
					send(ex, 200, "text/plain; charset=utf-8", ((Raw) rs).body.getBytes(StandardCharsets.UTF_8));
					return;
				}
				env.put("data", rs == null ? JSONObject.NULL : rs);
			} catch (Fail f) {
				env.put("code", f.code).put("msg", f.getMessage());
				if (f.data != null) {
					env.put("data", f.data);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A placeholder for a file the seed names: a one-colour picture, a one-page PDF, or a zip for an apk. */
	static byte[] placeholder(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("png") || ext.equals("jpg")) {
			BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x808080 | name.hashCode() & 0x7f7f7f));
			g.fillRect(0, 0, 120, 90);
			g.dispose();
			ImageIO.write(img, ext.equals("png") ? "png" : "jpeg", out);
		} else if (ext.equals("pdf")) {
			String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >>"};
			StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
			StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
			for (int i = 0; i < objs.length; i++) {
				xref.append(String.format("%010d 00000 n \n", pdf.length()));
				pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
			}
			int at = pdf.length();
			pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
			out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
		} else {
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("placeholder.txt"));
				zip.write(name.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A request's parameters: the query string, a form body, or the fields and files of a multipart body. */
	public static final class Req {
		public final String path;
		public final Map<String, String> p = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public final Map<String, String> fileNames = new HashMap<>();
		/** The contents of every file part in body order (parts of one name, such as several "file", included). */
		public final java.util.List<byte[]> fileParts = new java.util.ArrayList<>();

		Req(HttpExchange ex, String path) throws IOException {
			this.path = path;
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
				p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (fn.find()) {
					files.put(name.group(1), bytes);
					fileParts.add(bytes);
					fileNames.put(name.group(1), fn.group(1));
				} else {
					p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}

		public boolean has(String k) {
			return p.containsKey(k) && !p.get(k).isEmpty();
		}

		public String s(String k) {
			return p.get(k);
		}

		public long l(String k) throws Fail {
			return l(k, null);
		}

		public long l(String k, Long def) throws Fail {
			String v = p.get(k);
			if (v == null || v.isEmpty()) {
				if (def == null) {
					throw new Fail(1, "缺少参数 " + k);
				}
				return def;
			}
			try {
				return Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				throw new Fail(1, "参数错误 " + k);
			}
		}

		public int i(String k) throws Fail {
			return (int) l(k, null);
		}

		public int i(String k, int def) throws Fail {
			return (int) l(k, (long) def);
		}
	}

	/** Builds a JSONObject from key, value pairs. */
	public static JSONObject jo(Object... kv) throws org.json.JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		}
		return o;
	}

	public static JSONArray ja() {
		return new JSONArray();
	}

	/** A new JSONObject with those keys of src that it has (a null value stays null). */
	public static JSONObject pick(JSONObject src, String... keys) throws org.json.JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (src.has(k)) {
				o.put(k, src.get(k));
			}
		}
		return o;
	}

	/** The ids of a comma list ("1,2,3"); pieces that are not numbers (such as "null") are left out. */
	public static java.util.List<Long> ids(String csv) {
		java.util.List<Long> rs = new java.util.ArrayList<>();
		for (String s : csv == null ? new String[0] : csv.split(",")) {
			try {
				rs.add(Long.parseLong(s.trim()));
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return rs;
	}
}
