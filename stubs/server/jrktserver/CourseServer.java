/*
 * CourseServer: a small working replacement for the app's course server, written for this app, for
 * local runs and tests. JDK only, one file: a plain HTTP/1.1 socket server on 127.0.0.1 (the JDK's
 * HttpServer reads the app's "//api.ashx" as an empty path and refuses it). It keeps its data in
 * memory, loaded at start from stubs/server/seed.txt (or the file the system property jrkt.seed
 * names), answers the app's calls in the JSON its parsers read, and serves the files under
 * files/upload/ beside the seed and the uploaded images, with byte ranges. It sends no SMS: each
 * code it makes is printed on its console and kept for lastCode(phone).
 *
 * Run from the project folder: java stubs/server/jrktserver/CourseServer.java [port]  (default 8001)
 */
package jrktserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A listener thread accepts connections and hands each socket to a pool of daemon threads, where
 * serve reads one request and sends paths under /upload/ to sendFile and every other path to api.
 * Each api call, together with the recording of its target, runs under the instance lock, so calls
 * that change the shared maps and lists are applied one at a time. Replies are built as nested
 * LinkedHashMap and list trees by obj and list, and write turns them into JSON with keys in
 * argument order. The seed is read in order: a course line must come before its anim or micro
 * groups, and a group before its media.
 */
public class CourseServer {

	static class Img { long id; String path, name, ext; byte[] data; }
	static class Media { long id; String title, desc, duration; Img file; int orderNum, clickCount; long created; }
	static class Group { String name; List<Media> media = new ArrayList<Media>(); }
	static class Course {
		long id, created; String name, itemType, gradeType, desc, content; Img cover;
		int orderNum, clickCount, favoriteCount, state;
		List<Group> anim = new ArrayList<Group>(), micro = new ArrayList<Group>();
	}
	static class User { long id, created; String phone, pwd, nickname, name, userType, grade, area, school, className, email; Img photo; }
	static class Comment { long id, courseId, userId, created; boolean pub; String text; }
	static class Favorite { long id, userId, courseId, created; }
	static class Message { long id, userId, created; String url, content; }

	private final ServerSocket socket;
	private final ExecutorService pool;
	private final File filesDir;
	private final Map<Long, Course> courses = new LinkedHashMap<Long, Course>();
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<Long, Img> images = new LinkedHashMap<Long, Img>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Favorite> favorites = new ArrayList<Favorite>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> visits = new HashMap<String, Integer>();
	private final Map<String, String> targets = new HashMap<String, String>();
	private final Random random = new Random();
	private String[] version, splash, ads;
	private long nextId = 1000;

	private CourseServer(int port, File seed) throws IOException {
		filesDir = new File(seed.getParentFile(), "files");
		load(seed);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "CourseServer"); t.setDaemon(true); return t; });
		new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "CourseServer-accept").start();
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port) with the seed of jrkt.seed or stubs/server/seed.txt. */
	public static CourseServer start(int port) throws IOException {
		return new CourseServer(port, new File(System.getProperty("jrkt.seed", "stubs/server/seed.txt")));
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	/** The last SMS code made for this phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The request line's target (path and query) of the last call to this path, or null. */
	public synchronized String lastTarget(String path) {
		return targets.get(path);
	}

	public static void main(String[] args) throws IOException {
		CourseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
		System.out.println("CourseServer: http://127.0.0.1:" + server.getPort() + "/");
	}

	// ---- seed ----

	private void load(File seed) throws IOException {
		Course course = null;
		List<Group> groups = null;
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "version": version = f; break;
			case "splash": splash = f; break;
			case "ads": ads = f; break;
			case "image":
				Img img = file(f[2]);
				img.id = Long.parseLong(f[1]);
				images.put(img.id, img);
				break;
			case "user":
				User u = new User();
				u.id = Long.parseLong(f[1]); u.phone = f[2]; u.pwd = f[3]; u.nickname = f[4]; u.name = text(f[5]);
				u.userType = text(f[6]); u.grade = text(f[7]); u.area = text(f[8]); u.school = text(f[9]);
				u.className = text(f[10]); u.email = text(f[11]); u.created = date(f[12]);
				u.photo = f[13].isEmpty() ? null : images.get(Long.parseLong(f[13]));
				users.put(u.id, u);
				break;
			case "course":
				course = new Course();
				course.id = Long.parseLong(f[1]); course.name = f[2]; course.itemType = f[3]; course.gradeType = f[4];
				course.orderNum = Integer.parseInt(f[5]); course.clickCount = Integer.parseInt(f[6]);
				course.favoriteCount = Integer.parseInt(f[7]); course.created = date(f[8]);
				course.state = Integer.parseInt(f[9]); course.cover = file(f[10]); course.desc = f[11]; course.content = f[12];
				courses.put(course.id, course);
				break;
			case "anim":
			case "micro":
				groups = f[0].equals("anim") ? course.anim : course.micro;
				Group g = new Group();
				g.name = f[1];
				groups.add(g);
				break;
			case "media":
				Media m = new Media();
				m.id = Long.parseLong(f[1]); m.title = f[2]; m.desc = f[3]; m.orderNum = Integer.parseInt(f[4]);
				m.clickCount = Integer.parseInt(f[5]); m.created = date(f[6]); m.duration = f[7]; m.file = file(f[8]);
				groups.get(groups.size() - 1).media.add(m);
				break;
			case "comment":
				Comment c = new Comment();
				c.id = Long.parseLong(f[1]); c.courseId = Long.parseLong(f[2]); c.userId = Long.parseLong(f[3]);
				c.pub = f[4].equals("1"); c.created = date(f[5]); c.text = f[6];
				comments.add(c);
				break;
			case "favorite":
				Favorite fav = new Favorite();
				fav.id = Long.parseLong(f[1]); fav.userId = Long.parseLong(f[2]); fav.courseId = Long.parseLong(f[3]); fav.created = date(f[4]);
				favorites.add(fav);
				break;
			case "message":
				Message msg = new Message();
				msg.id = Long.parseLong(f[1]); msg.userId = Long.parseLong(f[2]); msg.created = date(f[3]); msg.url = text(f[4]); msg.content = f[5];
				messages.add(msg);
				break;
			default:
				throw new IOException("seed: unknown record " + f[0]);
			}
		}
	}

	/** "dir/name.ext" as Path, Name and Extension (with its dot). */
	private static Img file(String rel) {
		Img img = new Img();
		int slash = rel.lastIndexOf('/'), dot = rel.lastIndexOf('.');
		img.path = rel.substring(0, slash);
		img.name = rel.substring(slash + 1, dot);
		img.ext = rel.substring(dot);
		return img;
	}

	private static long date(String ymd) {
		return LocalDate.parse(ymd).atStartOfDay(ZoneOffset.ofHours(8)).toInstant().toEpochMilli();
	}

	private static String text(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	// ---- HTTP ----

	/** One request a connection (Connection: close); the target's doubled slashes are collapsed. */
	private void serve(Socket s) {
		try (s) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String[] line = readLine(in).split(" ");
			if (line.length < 2) {
				return;
			}
			Map<String, String> h = new HashMap<String, String>();
			for (String l = readLine(in); !l.isEmpty(); l = readLine(in)) {
				int colon = l.indexOf(':');
				if (colon > 0) {
					h.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
				}
			}
			byte[] body = h.containsKey("content-length") ? in.readNBytes(Integer.parseInt(h.get("content-length")))
					: "chunked".equalsIgnoreCase(h.get("transfer-encoding")) ? chunked(in) : new byte[0];
			String target = line[1].replaceFirst("^https?://[^/]*", "");
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			boolean head = line[0].equals("HEAD");
			try {
				if (path.startsWith("/upload/")) {
					sendFile(out, path.substring(1), h.get("range"), head);
				} else {
					Map<String, String> p = new HashMap<String, String>();
					parseQuery(q < 0 ? null : target.substring(q + 1), p);
					String type = h.get("content-type");
					if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
						parseQuery(new String(body, StandardCharsets.ISO_8859_1), p);
					}
					String base = "http://" + h.getOrDefault("host", "127.0.0.1:" + getPort()) + "/";
					Object reply;
					synchronized (this) {
						targets.put(path, target);
						reply = api(path, p, base, body, type);
					}
					byte[] data = (reply == null ? "no such call: " + path : json(reply)).getBytes(StandardCharsets.UTF_8);
					respond(out, reply == null ? 404 : 200, reply == null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
							"", data, 0, data.length, head);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				byte[] data = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				respond(out, 500, "text/plain; charset=utf-8", "", data, 0, data.length, head);
			}
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static byte[] chunked(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
			body.write(in.readNBytes(n));
		}
		while (!readLine(in).isEmpty()) {
			// trailers
		}
		return body.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void respond(OutputStream out, int code, String type, String extra, byte[] data, int off, int len,
			boolean head) throws IOException {
		String reason = code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 404 ? "Not Found"
				: code == 416 ? "Range Not Satisfiable" : "Internal Server Error";
		out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + len + "\r\n"
				+ extra + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		if (!head) {
			out.write(data, off, len);
		}
	}

	/** A served file or uploaded image; "Range: bytes=a-b", "a-" or "-n" gives 206 with Content-Range. */
	private void sendFile(OutputStream out, String rel, String range, boolean head) throws IOException {
		byte[] data = null;
		synchronized (this) {
			for (Img img : images.values()) {
				if (img.data != null && rel.equals("upload/images/" + img.path + "/" + img.name + img.ext)) {
					data = img.data;
				}
			}
		}
		File f = new File(filesDir, rel);
		if (data == null && f.isFile() && f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
			data = Files.readAllBytes(f.toPath());
		}
		if (data == null) {
			byte[] msg = ("no such file: " + rel).getBytes(StandardCharsets.UTF_8);
			respond(out, 404, "text/plain; charset=utf-8", "", msg, 0, msg.length, head);
			return;
		}
		String lower = rel.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		int len = data.length, start = 0, end = len - 1, code = 200;
		String extra = "Accept-Ranges: bytes\r\n";
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] r = range.substring(6).trim().split("-", 2);
			try {
				if (r[0].isEmpty()) {
					start = Math.max(0, len - Integer.parseInt(r[1]));
				} else {
					start = Integer.parseInt(r[0]);
					if (!r[1].isEmpty()) {
						end = Math.min(end, Integer.parseInt(r[1]));
					}
				}
			} catch (NumberFormatException e) {
				start = len;
			}
			if (start >= len || start > end) {
				respond(out, 416, type, "Content-Range: bytes */" + len + "\r\n", data, 0, 0, head);
				return;
			}
			code = 206;
			extra += "Content-Range: bytes " + start + "-" + end + "/" + len + "\r\n";
		}
		respond(out, code, type, extra, data, start, end - start + 1, head);
	}

	// ---- calls ----

	private Object api(String path, Map<String, String> p, String base, byte[] body, String type) {
		switch (path) {
		case "/AppCouseData/GetAppCouseDataList.action": return courseList(p);
		case "/AppCouseData/GetAppCouseDataById.action": return courseDetail(p);
		case "/AppCouseData/AddAppCouseDataViewCount.action": {
			Course c = courses.get(num(p.get("cid")));
			if (c == null) {
				return fail("课程不存在");
			}
			c.clickCount++;
			return obj("success", true, "data", obj("ID", c.id, "ClickCount", c.clickCount));
		}
		case "/AppCouseData/SaveCouseComment.action": return saveComment(p);
		case "/AppCouseData/GetCouseCommentList.action": return commentList(p);
		case "/UserInfo/AccountRegister.action": return register(p);
		case "/UserInfo/Login.action": {
			User u = byPhone(p.get("userName"));
			if (u == null || !u.pwd.equals(p.get("userPwd"))) {
				return fail("用户名或密码错误");
			}
			return obj("success", true, "data", user(u));
		}
		case "/UserInfo/ModifyUserInfo.action": return modifyUser(p);
		case "/UserInfo/ModifyPassword.action": {
			User u = users.get(num(p.get("userId")));
			if (u == null) {
				return fail("用户不存在");
			}
			if (!u.pwd.equals(p.get("oldPwd"))) {
				return fail("原密码错误");
			}
			if (empty(p.get("newPwd"))) {
				return fail("新密码不能为空");
			}
			u.pwd = p.get("newPwd");
			return obj("success", true, "message", "密码已修改");
		}
		case "/UserInfo/RetrievePassword.action": {
			User u = byPhone(p.get("phoneNo"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (empty(p.get("checkCode")) || !p.get("checkCode").equals(codes.get(u.phone))) {
				return fail("验证码错误");
			}
			if (empty(p.get("newPwd"))) {
				return fail("新密码不能为空");
			}
			u.pwd = p.get("newPwd");
			codes.remove(u.phone);
			return obj("success", true, "message", "密码已重置");
		}
		case "/Sms/GetCode.action": {
			String phone = p.get("mobileNo");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return fail("手机号码格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("CourseServer: SMS code for " + phone + ": " + code);
			return obj("success", true, "message", "验证码已发送");
		}
		case "/Sms/CheckCode.action": {
			String code = p.get("checkCode");
			if (empty(code) || !code.equals(codes.get(p.get("mobileNo")))) {
				return fail("验证码错误");
			}
			return obj("success", true, "message", "验证通过");
		}
		case "/UserAction/GetUserFavoritesList.action": {
			List<Object> rows = new ArrayList<Object>();
			int total = page(favorites, x -> !p.containsKey("userId") || x.userId == num(p.get("userId")),
					Comparator.comparingLong((Favorite x) -> x.created).thenComparingLong(x -> x.id).reversed(), p, x -> {
				Course c = courses.get(x.courseId);
				User u = users.get(x.userId);
				rows.add(obj("ID", x.id, "CreateDate", date(x.created),
						"Couse", c == null ? null : obj("ID", c.id, "Name", c.name, "Description", c.desc, "ClickCount", c.clickCount,
								"CommentCount", commentCount(c), "PicInfo", pic(c.cover)),
						"UserInfo", u == null ? null : obj("ID", u.id, "Nickname", u.nickname, "Name", u.name == null ? "" : u.name)));
			});
			return list(rows, total);
		}
		case "/UserAction/AddUserFavorites.action": {
			User u = users.get(num(p.get("userId")));
			Course c = courses.get(num(p.get("couseId")));
			if (u == null || c == null) {
				return fail(u == null ? "请先登录" : "课程不存在");
			}
			for (Favorite x : favorites) {
				if (x.userId == u.id && x.courseId == c.id) {
					return obj("success", true, "data", obj("ID", x.id));
				}
			}
			Favorite fav = new Favorite();
			fav.id = ++nextId; fav.userId = u.id; fav.courseId = c.id; fav.created = System.currentTimeMillis();
			favorites.add(fav);
			c.favoriteCount++;
			return obj("success", true, "data", obj("ID", fav.id));
		}
		case "/UserAction/DeleteUserFavoritesByIds.action": {
			int removed = 0;
			for (String id : String.valueOf(p.get("delIds")).split(",")) {
				for (Favorite x : new ArrayList<Favorite>(favorites)) {
					if (x.id == num(id.trim())) {
						favorites.remove(x);
						Course c = courses.get(x.courseId);
						if (c != null && c.favoriteCount > 0) {
							c.favoriteCount--;
						}
						removed++;
					}
				}
			}
			return removed > 0 ? obj("success", true, "message", "已删除" + removed + "条") : fail("收藏不存在");
		}
		case "/UserAction/GetAppUserMessageList.action": {
			List<Object> rows = new ArrayList<Object>();
			int total = page(messages, x -> !p.containsKey("userId") || x.userId == num(p.get("userId")),
					Comparator.comparingLong((Message x) -> x.created).thenComparingLong(x -> x.id).reversed(), p, x -> {
				User u = users.get(x.userId);
				rows.add(obj("ID", x.id, "Content", x.content, "Url", x.url, "CreateDate", date(x.created),
						"UserInfo", u == null ? null : obj("ID", u.id, "Nickname", u.nickname, "Name", u.name == null ? "" : u.name)));
			});
			return list(rows, total);
		}
		case "/AppVersion/CheckAppVersion.action": {
			int held = Integer.parseInt(version[1]);
			boolean newer = num(p.get("v")) < held;
			return obj("success", true, "message", newer ? "发现新版本" : "已是最新版本",
					"data", obj("Version", version[1], "VersionName", version[2], "ApkUrl", base + "upload/medias/" + version[3],
							"Content", version[4], "CreateDate", date(date(version[5]))));
		}
		case "/Resource/UploadWxMessageImage.action": return upload(body, type);
		case "/api.ashx": {
			String action = String.valueOf(p.get("action"));
			if (action.equals("splash")) {
				return obj("fileName", splash[1], "splashUrl", base + "upload/images/" + splash[2]);
			} else if (action.equals("ads")) {
				List<Object> urls = new ArrayList<Object>();
				for (String a : ads[2].split(",")) {
					urls.add(base + "upload/images/" + a);
				}
				return obj("Version", ads[1], "ADS", urls);
			} else if (action.equals("initVisit")) {
				visits.merge(String.valueOf(p.get("os")), 1, Integer::sum);
				return obj("State", "1", "Visits", visits.get(String.valueOf(p.get("os"))));
			}
			return obj("State", "0", "message", "unknown action " + action);
		}
		default: return null;
		}
	}

	private Object courseList(Map<String, String> p) {
		String key = p.get("orderKeywords");
		Comparator<Course> order = "CreateDate_desc".equals(key) ? Comparator.comparingLong((Course c) -> c.created).reversed()
				: "ClickCount_desc".equals(key) ? Comparator.comparingInt((Course c) -> c.clickCount).reversed()
				: Comparator.comparingInt((Course c) -> c.orderNum);
		List<Object> rows = new ArrayList<Object>();
		int total = page(courses.values(), c -> (empty(p.get("cType")) || p.get("cType").equals("0") || p.get("cType").equals(c.itemType))
				&& (empty(p.get("gradeType")) || p.get("gradeType").equals("0") || p.get("gradeType").equals(c.gradeType))
				&& (empty(p.get("queryKeywords")) || c.name.toLowerCase().contains(p.get("queryKeywords").toLowerCase()))
				&& (empty(p.get("courseState")) || p.get("courseState").equals(String.valueOf(c.state))),
				order.thenComparingLong(c -> c.id), p, c -> rows.add(course(c)));
		return list(rows, total);
	}

	private Object courseDetail(Map<String, String> p) {
		Course c = courses.get(num(p.get("cid")));
		if (c == null) {
			return fail("课程不存在");
		}
		Map<String, Object> par = obj();
		for (Favorite x : favorites) {
			if (x.courseId == c.id && x.userId == num(p.get("userId"))) {
				par.put("favoriteId", x.id);
			}
		}
		Map<String, Object> data = course(c);
		data.put("Content", c.content);
		data.put("AnimationList", groups(c.anim));
		data.put("DetailList", groups(c.micro));
		return obj("success", true, "parameter", par, "data", data);
	}

	private Object saveComment(Map<String, String> p) {
		Course c = courses.get(num(p.get("courseId")));
		if (c == null) {
			return fail("课程不存在");
		}
		if (empty(p.get("content"))) {
			return fail("评论内容不能为空");
		}
		Comment x = new Comment();
		x.id = ++nextId; x.courseId = c.id; x.userId = num(p.get("userId")); x.created = System.currentTimeMillis();
		x.pub = "1".equals(p.get("publishState")); x.text = p.get("content");
		comments.add(x);
		return obj("success", true, "data", obj("ID", x.id, "CommentCount", commentCount(c)));
	}

	/** A course's public comments (couseDataId), else a user's own ones (userId), else every public one. */
	private Object commentList(Map<String, String> p) {
		long course = num(p.get("couseDataId")), userId = num(p.get("userId"));
		String q = p.get("queryKeywords");
		List<Object> rows = new ArrayList<Object>();
		int total = page(comments, x -> (course != 0 ? x.courseId == course && x.pub : userId != 0 ? x.userId == userId : x.pub)
				&& (empty(q) || x.text.contains(q) || (users.containsKey(x.userId) && users.get(x.userId).nickname.contains(q))),
				Comparator.comparingLong((Comment x) -> x.created).thenComparingLong(x -> x.id).reversed(), p, x -> {
			Course c = courses.get(x.courseId);
			User u = users.get(x.userId);
			rows.add(obj("ID", x.id, "Comment", x.text, "CreateDate", date(x.created), "PublishState", x.pub ? 1 : 0,
					"Couse", c == null ? null : obj("ID", c.id, "Name", c.name),
					"UserInfo", u == null ? null : obj("ID", u.id, "Nickname", u.nickname, "Name", u.name == null ? "" : u.name)));
		});
		return list(rows, total);
	}

	private Object register(Map<String, String> p) {
		if (empty(p.get("phoneNo")) || empty(p.get("password")) || empty(p.get("nickname"))) {
			return fail("手机号、密码和昵称不能为空");
		}
		if (byPhone(p.get("phoneNo")) != null) {
			return fail("该手机号已注册");
		}
		User u = new User();
		u.id = ++nextId; u.phone = p.get("phoneNo"); u.pwd = p.get("password"); u.nickname = p.get("nickname");
		u.userType = text(p.get("userType")); u.area = text(p.get("area")); u.created = System.currentTimeMillis();
		users.put(u.id, u);
		return obj("success", true, "data", user(u));
	}

	/** Changes only the fields sent; personPhoto is the ID of an uploaded image. */
	private Object modifyUser(Map<String, String> p) {
		User u = users.get(num(p.get("userId")));
		if (u == null) {
			return fail("用户不存在");
		}
		if (p.containsKey("personPhoto")) {
			Img img = images.get(num(p.get("personPhoto")));
			if (img == null) {
				return fail("头像不存在");
			}
			u.photo = img;
		}
		u.grade = p.getOrDefault("grade", u.grade);
		u.area = p.getOrDefault("area", u.area);
		u.school = p.getOrDefault("schoolName", u.school);
		u.className = p.getOrDefault("className", u.className);
		u.name = p.getOrDefault("name", u.name);
		u.nickname = p.getOrDefault("nickname", u.nickname);
		return obj("success", true, "data", user(u));
	}

	/** The first file part of a multipart/form-data body, kept in memory and served under upload/images/user/. */
	private Object upload(byte[] body, String type) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (b.find()) {
			String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
			int i = s.indexOf(delim);
			while (i >= 0) {
				int head = s.indexOf("\r\n\r\n", i), next = head < 0 ? -1 : s.indexOf("\r\n" + delim, head);
				if (next < 0) {
					break;
				}
				Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(s.substring(i, head));
				if (name.find() && next > head + 4) {
					String fn = name.group(1);
					Img img = new Img();
					img.id = ++nextId;
					img.path = "user";
					img.name = "p" + img.id;
					img.ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
					img.data = Arrays.copyOfRange(body, head + 4, next);
					images.put(img.id, img);
					return obj("success", true, "data", obj("ID", img.id, "Name", img.name, "Extension", img.ext, "Path", img.path));
				}
				i = next + 2;
			}
		}
		return fail("没有收到图片");
	}

	// ---- JSON shapes ----

	private Map<String, Object> course(Course c) {
		return obj("ID", c.id, "Name", c.name, "ItemType", c.itemType, "GradeType", c.gradeType, "Description", c.desc,
				"ClickCount", c.clickCount, "FavoriteCount", c.favoriteCount, "CommentCount", commentCount(c),
				"CourseState", c.state, "OrderNum", c.orderNum, "CreateDate", date(c.created), "PicInfo", pic(c.cover));
	}

	private List<Object> groups(List<Group> groups) {
		List<Object> out = new ArrayList<Object>();
		for (Group g : groups) {
			List<Object> media = new ArrayList<Object>();
			for (Media m : g.media) {
				File f = new File(filesDir, "upload/medias/" + m.file.path + "/" + m.file.name + m.file.ext);
				Map<String, Object> info = pic(m.file);
				info.put("MediaSize", f.length());
				info.put("Duration", m.duration);
				media.add(obj("ID", m.id, "Title", m.title, "Description", m.desc, "OrderNum", m.orderNum,
						"ClickCount", m.clickCount, "CreateDate", date(m.created), "MediaInfo", info));
			}
			out.add(obj("GroupName", g.name, "MediaList", media));
		}
		return out;
	}

	private Map<String, Object> user(User u) {
		Map<String, Object> photo = u.photo == null ? null : pic(u.photo);
		if (photo != null) {
			photo.put("ID", u.photo.id);
		}
		return obj("ID", u.id, "PhoneNo", u.phone, "Nickname", u.nickname, "Name", u.name, "UserType", u.userType,
				"Grade", u.grade, "Area", u.area, "SchoolName", u.school, "ClassName", u.className, "Email", u.email,
				"CreateDate", date(u.created), "PersonPhoto", photo);
	}

	private static Map<String, Object> pic(Img img) {
		return img == null ? null : obj("Name", img.name, "Extension", img.ext, "Path", img.path);
	}

	private int commentCount(Course c) {
		int n = 0;
		for (Comment x : comments) {
			n += x.courseId == c.id ? 1 : 0;
		}
		return n;
	}

	// ---- helpers ----

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Filters and orders all, hands page pageIndex (from 1) of pageSize (default 10) to each; returns the filtered count. */
	private static <T> int page(Collection<T> all, Predicate<T> filter, Comparator<T> order, Map<String, String> p,
			java.util.function.Consumer<T> each) {
		List<T> hits = new ArrayList<T>();
		for (T t : all) {
			if (filter.test(t)) {
				hits.add(t);
			}
		}
		hits.sort(order);
		long size = Math.max(1, num(p.getOrDefault("pageSize", "10"))), index = Math.max(1, num(p.getOrDefault("pageIndex", "1")));
		for (long i = (index - 1) * size; i < Math.min(hits.size(), index * size); i++) {
			each.accept(hits.get((int) i));
		}
		return hits.size();
	}

	private static Map<String, Object> list(List<Object> rows, int total) {
		return obj("success", true, "parameter", obj("totalCount", total), "data", rows);
	}

	private static Map<String, Object> fail(String message) {
		return obj("success", false, "message", message);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String date(long ms) {
		return "/Date(" + ms + ")/";
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			String sep = "";
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			String sep = "";
			sb.append('[');
			for (Object x : (Collection<?>) o) {
				sb.append(sep);
				write(sb, x);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char ch : o.toString().toCharArray()) {
				if (ch == '"' || ch == '\\') {
					sb.append('\\').append(ch);
				} else if (ch < 0x20) {
					sb.append(String.format("\\u%04x", (int) ch));
				} else {
					sb.append(ch);
				}
			}
			sb.append('"');
		}
	}
}
