/*
 * Stand-in for the app's own back end, which is not available. A small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps its state in memory and answers the actions the app posts
 * (AccountService, HttpHelper, HttpHelper2, HttpMultipartPost): accounts with a user key, the
 * account's panoramas with their links and images, tours with ordered pano lists, likes by account
 * or device, view counts, pages of the public lists and the app version record. It serves the image
 * URLs it hands out (http://cloud.panohost.example/..., reached through the proxy settings that
 * start() makes, or directly).
 * Stitching fish-eye shots into a panorama is past what it can do: it places the uploaded shots
 * side by side on a plain 2:1 JPEG and reports the stitch as finished on the second progress poll,
 * or a second after the upload. checkappkey is a key check that always refuses.
 */
package backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PanoBackend implements HttpHandler {
	static final String HOST = "http://cloud.panohost.example";
	static final long STITCH_MILLIS = 1000;
	private static final String RELOGIN = "Please log in again";
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	static class Account {
		int id;
		String account, password, nickName, userKey, photo = "", lensCode = "";
	}

	static class Pano {
		int id, owner, isPublic, visits;
		String panoid, sn, guid, name = "", detail = "", gisX, gisY, address, videoType;
		String shootTime, createTime, modifyTime, sharePwd;
		/** Image URLs, null until the pano has images. */
		String thumb, big, small;
		long readyAt;
		boolean polled;
		/** "a" + AccountID or "d" + device id. */
		Set<String> likers = new LinkedHashSet<String>();
	}

	static class Tour {
		int id, owner, visits;
		String sn, createTime, modifyTime, sharePwd;
		TourIn in = new TourIn();
		List<String> panos = new ArrayList<String>();
		Set<String> likers = new LinkedHashSet<String>();
	}

	/** The tour fields the app sends, as form fields or in TourUploadBatch's Data array. */
	static class TourIn {
		String LocalTourID, TourName, TourDetail, PanoList, HouseName, HouseArea, HouseType;
		int TourType, IsPublic;
	}

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Random random = new Random();
	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Pano> panos = new ArrayList<Pano>();
	private final List<Tour> tours = new ArrayList<Tour>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int lastAccount, lastPano, lastTour, lastImage;

	private PanoBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Starts the server (port 0 = a free one) and points the app at it: jtpano.server, and the
	 * HTTP proxy for the image host.
	 */
	public static PanoBackend start(int port) {
		System.setProperty("java.awt.headless", "true");
		PanoBackend backend;
		try {
			backend = new PanoBackend(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		int bound = backend.server.getAddress().getPort();
		System.setProperty("jtpano.server", "http://localhost:" + bound + "/");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(bound));
		return backend;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Back-end stand-in at " + System.getProperty("jtpano.server"));
	}

	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			synchronized (this) {
				if ("GET".equals(ex.getRequestMethod())) {
					String path = ex.getRequestURI().getPath();
					body = images.get(path);
					if (path.endsWith("/info.json")) {
						Pano p = panoBySn(path.substring(6, path.length() - 10));
						body = p == null ? null : gson.toJson(panoJson(p, "")).getBytes("UTF-8");
					} else {
						type = "image/jpeg";
					}
					if (body == null) {
						code = 404;
						body = new byte[0];
					}
				} else {
					Map<String, String> fields = new HashMap<String, String>();
					List<byte[]> files = new ArrayList<byte[]>();
					readForm(ex, fields, files);
					body = gson.toJson(answer(fields, files)).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes("UTF-8");
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Map<String, Object> answer(Map<String, String> f, List<byte[]> files) throws IOException {
		String action = f.get("action");
		Account a = user(f);
		String liker = val(f, "Tourists").length() > 0 ? "d" + val(f, "Tourists") : "a" + num(f, "DoAccountID", 0);
		if (action == null) {
			// the upload of a pano made on the device: one file, no action field
			if (a == null) {
				return fail(RELOGIN);
			}
			if (files.size() != 1) {
				return fail("Send one image");
			}
			Pano p = pano(a, first(val(f, "LocalPanoID"), val(f, "guid")));
			describe(p, f);
			if (!makeImages(p, files)) {
				return fail("The image can't be read");
			}
			p.readyAt = System.currentTimeMillis();
			return stitched(p);
		} else if ("fisheyeuploadbatch".equals(action)) {
			if (a == null) {
				return fail(RELOGIN);
			}
			int count = num(f, "imagenum", 0);
			if (files.isEmpty() || files.size() != count) {
				return fail(count + " shots expected, " + files.size() + " received");
			}
			Pano p = pano(a, val(f, "guid"));
			describe(p, f);
			p.polled = false;
			if (!makeImages(p, files)) {
				return fail("A shot can't be read");
			}
			p.readyAt = System.currentTimeMillis() + STITCH_MILLIS;
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("panoid", p.panoid);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("RetState", "1");
			m.put("o", o);
			return m;
		} else if ("panoprogresspano".equals(action)) {
			Pano p = null;
			for (Pano q : panos) {
				if (q.panoid.equals(val(f, "panoid"))) {
					p = q;
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (p == null || p.thumb == null) {
				m.put("RetState", "-1");
				m.put("Message", "No such panorama");
			} else if (!ready(p)) {
				p.polled = true;
				m.put("RetState", "0");
			} else {
				m = stitched(p);
			}
			return m;
		} else if ("checkappkey".equals(action)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("RetState", "0");
			m.put("Message", "This app key is not accepted");
			return m;
		} else if ("Login".equals(action)) {
			String type = val(f, "AccountType");
			if (type.length() > 0 && !"0".equals(type) && val(f, "UserId").length() > 0) {
				// signed in through another service: its user id names the account
				String name = type + ":" + val(f, "UserId");
				a = account(name);
				if (a == null) {
					a = newAccount(name, null, val(f, "NickName"));
					a.photo = val(f, "Photo");
				}
			} else {
				a = account(val(f, "Account"));
				if (a == null || a.password == null || !a.password.equals(f.get("PassWord"))) {
					return fail("Wrong account or password");
				}
			}
			return data("Logged in", profile(a));
		} else if ("Register".equals(action)) {
			String name = val(f, "Account");
			if (name.length() == 0 || val(f, "PassWord").length() == 0) {
				return fail("Enter an account and a password");
			}
			if (account(name) != null) {
				return fail("This account is already registered");
			}
			String nick = val(f, "NickName");
			a = newAccount(name, f.get("PassWord"), nick.length() > 0 ? nick : name.replaceAll("@.*", ""));
			return data("Registered", profile(a));
		} else if ("AppNewVersion".equals(action)) {
			String version = System.getProperty("jtpano.appversion", "3.6.5");
			Map<String, Object> m = ok("");
			m.put("Version", version);
			m.put("ApkURL", HOST + "/apk/jtpano-" + version + ".apk");
			m.put("UpdateInfo", System.getProperty("jtpano.updateinfo", "Version " + version));
			return m;
		} else if ("ForgotPassword".equals(action)) {
			if (account(val(f, "Email")) == null) {
				return fail("No account uses this email");
			}
			return ok("A password reset was requested for " + val(f, "Email"));
		} else if ("GalleryList".equals(action) || "TourList".equals(action)) {
			List<Object> list = new ArrayList<Object>();
			if ("GalleryList".equals(action)) {
				for (Pano p : sorted()) {
					if (p.isPublic == 1 && ready(p)) {
						list.add(panoJson(p, liker));
					}
				}
			} else {
				for (int i = tours.size() - 1; i >= 0; i--) {
					if (tours.get(i).in.IsPublic == 1) {
						list.add(tourJson(tours.get(i), liker));
					}
				}
			}
			return page(list, f);
		} else if ("updatetourandpanovisitcount".equals(action)) {
			if ("1".equals(val(f, "Type"))) {
				Tour t = tour(num(f, "ID", -1));
				if (t == null) {
					return fail("No such tour");
				}
				t.visits++;
			} else {
				Pano p = pano(num(f, "ID", -1));
				if (p == null) {
					return fail("No such panorama");
				}
				p.visits++;
			}
			return ok("");
		} else if ("PanoInfo".equals(action) || "panolikeduserlist".equals(action)) {
			Pano p = pano(num(f, "PanoID", -1));
			if (p == null) {
				return fail("No such panorama");
			}
			Map<String, Object> m = ok("");
			if ("PanoInfo".equals(action)) {
				m.put("JsonArray", panoJson(p, liker));
			} else {
				List<Object> list = new ArrayList<Object>();
				for (String who : p.likers) {
					Account fan = who.startsWith("a") ? account(Integer.parseInt(who.substring(1))) : null;
					if (fan != null) {
						Map<String, Object> u = new LinkedHashMap<String, Object>();
						u.put("Photo", fan.photo);
						list.add(u);
					}
				}
				m.put("JsonArray", list);
			}
			return m;
		} else if ("TourPanoData".equals(action)) {
			Tour t = null;
			for (Tour u : tours) {
				if (u.sn.equals(val(f, "TourSN"))) {
					t = u;
				}
			}
			if (t == null) {
				return fail("No such tour");
			}
			List<Object> list = new ArrayList<Object>();
			for (String id : t.panos) {
				Pano p = pano(num(id, -1));
				if (p != null) {
					list.add(panoJson(p, liker));
				}
			}
			Map<String, Object> m = ok("");
			m.put("JsonArray", list);
			return m;
		} else if ("PanoLikeAndLiked".equals(action) || "TourLikeAndLiked".equals(action)) {
			if (liker.startsWith("a") && a == null) {
				return fail(RELOGIN);
			}
			Set<String> likers;
			if ("PanoLikeAndLiked".equals(action)) {
				Pano p = pano(num(f, "PanoID", -1));
				likers = p == null ? null : p.likers;
			} else {
				Tour t = tour(num(f, "TourID", -1));
				likers = t == null ? null : t.likers;
			}
			if (likers == null) {
				return fail("Not found");
			}
			if (!likers.remove(liker)) {
				likers.add(liker);
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("LikeCount", likers.size());
			d.put("IsCurrentUserLiked", likers.contains(liker) ? 1 : 0);
			return data("", d);
		} else if ("CreatePanoID".equals(action)) {
			// sent without a user key
			a = account(num(f, "DoAccountID", 0));
			if (a == null || val(f, "LocalPanoID").length() == 0) {
				return fail("No such account");
			}
			Pano p = pano(a, val(f, "LocalPanoID"));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("PanoID", String.valueOf(p.id));
			d.put("LocalPanoID", p.panoid);
			return data("", d);
		}

		// the rest act on the requester's own account
		if (a == null) {
			return fail(RELOGIN);
		}
		if ("EditProfile".equals(action)) {
			if (val(f, "NickName").length() == 0) {
				return fail("Enter a nickname");
			}
			a.nickName = val(f, "NickName");
			return data("Saved", profile(a));
		} else if ("EditPhoto".equals(action)) {
			if (files.isEmpty()) {
				return fail("No photo was sent");
			}
			images.remove(a.photo.replace(HOST, ""));
			String path = "/photo/" + a.id + "/" + (++lastImage) + ".jpg";
			images.put(path, files.get(0));
			a.photo = HOST + path;
			return data("Saved", profile(a));
		} else if ("lenscode_activate".equals(action)) {
			String code = val(f, "lenscode");
			if (code.length() == 0) {
				return fail("Enter the lens code");
			}
			for (Account other : accounts) {
				if (other != a && code.equals(other.lensCode)) {
					return fail("This lens code is already in use");
				}
			}
			a.lensCode = code;
			return data("Lens activated", lens(a, new LinkedHashMap<String, Object>()));
		} else if ("MyGalleryList".equals(action) || "MyLikePanoList".equals(action)) {
			List<Object> list = new ArrayList<Object>();
			for (Pano p : sorted()) {
				boolean mine = p.owner == a.id;
				if (ready(p) && ("MyGalleryList".equals(action) ? mine
						: p.likers.contains("a" + a.id) && (mine || p.isPublic == 1))) {
					list.add(panoJson(p, "a" + a.id));
				}
			}
			return page(list, f);
		} else if ("MyTourList".equals(action)) {
			List<Object> list = new ArrayList<Object>();
			for (int i = tours.size() - 1; i >= 0; i--) {
				if (tours.get(i).owner == a.id) {
					list.add(tourJson(tours.get(i), "a" + a.id));
				}
			}
			return page(list, f);
		} else if ("CreatePanoInfo".equals(action)) {
			// a pano whose images are already on the server
			Pano p = pano(a, first(val(f, "LocalPanoID"), val(f, "PanoStoreID")));
			p.name = val(f, "PanoName");
			p.detail = val(f, "PanoDetail");
			p.isPublic = num(f, "IsPublic", 0);
			p.gisX = f.get("GisX");
			p.gisY = f.get("GisY");
			p.address = f.get("Address");
			p.shootTime = first(val(f, "ShootTime"), p.shootTime);
			p.thumb = f.get("Thumbnail");
			p.big = f.get("Pano4kT2kUrl");
			p.small = f.get("Pano2kT1kUrl");
			p.readyAt = System.currentTimeMillis();
			return data("", panoJson(p, "a" + a.id));
		} else if ("EditPanoInfo".equals(action) || "DeletePano".equals(action)) {
			Pano p = pano(num(f, "PanoID", -1));
			if (p == null) {
				return "DeletePano".equals(action) ? ok("Deleted") : fail("No such panorama");
			}
			if (p.owner != a.id) {
				return fail("Not your panorama");
			}
			if ("DeletePano".equals(action)) {
				panos.remove(p);
				for (Tour t : tours) {
					t.panos.remove(String.valueOf(p.id));
				}
				for (Iterator<String> it = images.keySet().iterator(); it.hasNext();) {
					if (it.next().startsWith("/pano/" + p.sn + "/")) {
						it.remove();
					}
				}
				return ok("Deleted");
			}
			p.name = f.containsKey("PanoName") ? val(f, "PanoName") : p.name;
			p.detail = f.containsKey("PanoDetail") ? val(f, "PanoDetail") : p.detail;
			p.isPublic = num(f, "IsPublic", p.isPublic);
			p.modifyTime = now();
			return data("Saved", panoJson(p, "a" + a.id));
		} else if ("CreateTourInfo".equals(action) || "TourUploadBatch".equals(action)) {
			TourIn[] ins;
			if ("TourUploadBatch".equals(action)) {
				ins = gson.fromJson(val(f, "Data"), TourIn[].class);
				if (ins == null) {
					return fail("No tours were sent");
				}
			} else {
				ins = new TourIn[] { new TourIn() };
				ins[0].LocalTourID = f.get("LocalTourID");
				ins[0].TourName = f.get("TourName");
				ins[0].TourDetail = f.get("TourDetail");
				ins[0].PanoList = f.get("PanoList");
				ins[0].TourType = num(f, "TourType", 0);
				ins[0].IsPublic = num(f, "IsPublic", 0);
			}
			List<Object> list = new ArrayList<Object>();
			for (TourIn in : ins) {
				Tour t = null;
				for (Tour u : tours) {
					if (u.owner == a.id && in.LocalTourID != null && in.LocalTourID.equals(u.in.LocalTourID)) {
						t = u;
					}
				}
				if (t == null) {
					t = new Tour();
					t.id = ++lastTour;
					t.owner = a.id;
					t.sn = serial();
					t.sharePwd = password();
					t.createTime = now();
					tours.add(t);
				}
				t.in = in;
				t.panos = split(in.PanoList);
				t.modifyTime = now();
				list.add(tourJson(t, "a" + a.id));
			}
			if ("CreateTourInfo".equals(action)) {
				return data("Created", list.get(0));
			}
			Map<String, Object> m = ok("");
			m.put("JsonArray", list);
			return m;
		} else if ("EditTourInfo".equals(action) || "UpdateTourPano".equals(action) || "DeleteTour".equals(action)) {
			Tour t = tour(num(f, f.containsKey("tourID") ? "tourID" : "TourID", -1));
			if (t == null && f.get("LocalTourID") != null) {
				for (Tour u : tours) {
					if (u.owner == a.id && f.get("LocalTourID").equals(u.in.LocalTourID)) {
						t = u;
					}
				}
			}
			if (t == null) {
				return "DeleteTour".equals(action) ? ok("Deleted") : fail("No such tour");
			}
			if (t.owner != a.id) {
				return fail("Not your tour");
			}
			if ("DeleteTour".equals(action)) {
				tours.remove(t);
				return ok("Deleted");
			}
			t.in.TourName = f.containsKey("TourName") ? f.get("TourName") : t.in.TourName;
			t.in.TourDetail = f.containsKey("TourDetail") ? f.get("TourDetail") : t.in.TourDetail;
			t.in.TourType = num(f, "TourType", t.in.TourType);
			t.in.IsPublic = num(f, "IsPublic", t.in.IsPublic);
			if (f.containsKey("PanoList")) {
				t.panos = split(f.get("PanoList"));
			}
			t.modifyTime = now();
			return data("Saved", tourJson(t, "a" + a.id));
		}
		return fail("Unknown action " + action);
	}

	// ---- records

	private Account newAccount(String name, String password, String nick) {
		Account a = new Account();
		a.id = ++lastAccount;
		a.account = name;
		a.password = password;
		a.nickName = nick;
		a.userKey = UUID.randomUUID().toString().replace("-", "");
		accounts.add(a);
		return a;
	}

	private Account account(String name) {
		for (Account a : accounts) {
			if (a.account.equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	private Account account(int id) {
		for (Account a : accounts) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** The account named by DoAccountID, if UserKey is its key. */
	private Account user(Map<String, String> f) {
		Account a = account(num(f, "DoAccountID", 0));
		return a != null && a.userKey.equals(f.get("UserKey")) ? a : null;
	}

	/** The account's pano with this local id (sent again), or a new one. */
	private Pano pano(Account a, String panoid) {
		for (Pano p : panos) {
			if (p.owner == a.id && p.panoid.equals(panoid)) {
				return p;
			}
		}
		Pano p = new Pano();
		p.id = ++lastPano;
		p.owner = a.id;
		p.panoid = panoid.length() > 0 ? panoid : UUID.randomUUID().toString();
		p.sn = serial();
		p.sharePwd = password();
		p.shootTime = p.createTime = p.modifyTime = now();
		panos.add(p);
		return p;
	}

	private Pano pano(int id) {
		for (Pano p : panos) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	private Pano panoBySn(String sn) {
		for (Pano p : panos) {
			if (p.sn.equals(sn)) {
				return p;
			}
		}
		return null;
	}

	private Tour tour(int id) {
		for (Tour t : tours) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** The fields of a pano upload (plain or fish-eye). */
	private void describe(Pano p, Map<String, String> f) {
		p.guid = f.get("guid");
		p.name = val(f, "panoname");
		p.detail = val(f, "panodesc");
		p.isPublic = num(f, "IsPublic", 0);
		p.gisX = f.get("x");
		p.gisY = f.get("y");
		p.videoType = f.get("direction");
		p.shootTime = p.modifyTime = now();
	}

	private boolean ready(Pano p) {
		return p.thumb != null && (p.polled || System.currentTimeMillis() >= p.readyAt);
	}

	/** Panos, newest ShootTime first. */
	private List<Pano> sorted() {
		List<Pano> list = new ArrayList<Pano>(panos);
		Collections.sort(list, new Comparator<Pano>() {
			public int compare(Pano p, Pano q) {
				int c = q.shootTime.compareTo(p.shootTime);
				return c != 0 ? c : q.id - p.id;
			}
		});
		return list;
	}

	// ---- images

	/** The shots side by side on a 2:1 canvas, in three sizes; false if a shot is no image. */
	private boolean makeImages(Pano p, List<byte[]> files) throws IOException {
		List<BufferedImage> shots = new ArrayList<BufferedImage>();
		for (byte[] file : files) {
			BufferedImage shot = ImageIO.read(new ByteArrayInputStream(file));
			if (shot == null) {
				return false;
			}
			shots.add(shot);
		}
		// The app finds its local copy of a pano by the name after Images/ (or Thumbs/).
		String name = p.sn + "_" + (++lastImage) + ".jpg";
		p.big = store("/pano/" + p.sn + "/4k/" + name, shots, 2048);
		p.small = store("/pano/" + p.sn + "/Images/" + name, shots, 1024);
		p.thumb = store("/pano/" + p.sn + "/Thumbs/" + name, shots, 256);
		return true;
	}

	private String store(String path, List<BufferedImage> shots, int width) throws IOException {
		BufferedImage canvas = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		int cell = width / shots.size();
		for (int i = 0; i < shots.size(); i++) {
			int w = i == shots.size() - 1 ? width - i * cell : cell;
			g.drawImage(shots.get(i), i * cell, 0, w, width / 2, null);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(canvas, "jpg", out);
		images.put(path, out.toByteArray());
		return HOST + path;
	}

	// ---- replies

	private Map<String, Object> ok(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("RetState", 1);
		m.put("Message", message);
		return m;
	}

	private Map<String, Object> fail(String message) {
		Map<String, Object> m = ok(message);
		m.put("RetState", 0);
		return m;
	}

	private Map<String, Object> data(String message, Object data) {
		Map<String, Object> m = ok(message);
		m.put("Data", data);
		return m;
	}

	/** One page (Pagesize, 1-based Pageindex; Pagesize 0 = all) as JsonArray. */
	private Map<String, Object> page(List<Object> list, Map<String, String> f) {
		int size = num(f, "Pagesize", 0);
		if (size > 0) {
			int from = Math.min(list.size(), (Math.max(1, num(f, "Pageindex", 1)) - 1) * size);
			list = list.subList(from, Math.min(list.size(), from + size));
		}
		Map<String, Object> m = ok("");
		m.put("JsonArray", list);
		return m;
	}

	/** The upload and stitch reply. */
	private Map<String, Object> stitched(Pano p) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("ID", String.valueOf(p.id));
		o.put("panoid", p.panoid);
		o.put("PanoSN", p.sn);
		o.put("Html5Link", HOST + "/sharepano/" + p.sn);
		o.put("FlashLink", HOST + "/flash/pano/" + p.sn);
		o.put("SharePwd", p.sharePwd);
		o.put("thumbnailUrl", p.thumb);
		o.put("pano4kT2kUrl", p.big);
		o.put("pano2kT1kUrl", p.small);
		o.put("infoUrl", HOST + "/pano/" + p.sn + "/info.json");
		o.put("Guid", p.guid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("RetState", "1");
		m.put("o", o);
		return m;
	}

	private Map<String, Object> panoJson(Pano p, String liker) {
		Account owner = account(p.owner);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("PanoID", String.valueOf(p.id));
		m.put("LocalPanoID", p.panoid);
		m.put("PanoSN", p.sn);
		m.put("Guid", p.guid);
		m.put("PanoName", p.name);
		m.put("PanoDetail", p.detail);
		m.put("Thumbnail", p.thumb);
		m.put("PanoPath", p.big);
		m.put("PanoPathSmall", p.small);
		m.put("PanoUrl", p.big);
		m.put("Html5Link", HOST + "/sharepano/" + p.sn);
		m.put("FlashLink", HOST + "/flash/pano/" + p.sn);
		m.put("SharePwd", p.sharePwd);
		m.put("ShootTime", p.shootTime);
		m.put("CreateTime", p.createTime);
		m.put("ModifyTime", p.modifyTime);
		m.put("AccountID", p.owner);
		m.put("AuthorName", owner == null ? "" : owner.nickName);
		m.put("GisX", p.gisX);
		m.put("GisY", p.gisY);
		m.put("Address", p.address);
		m.put("VideoType", p.videoType);
		m.put("IsPublic", p.isPublic);
		m.put("LikeCount", p.likers.size());
		m.put("IsCurrentUserLiked", p.likers.contains(liker) ? 1 : 0);
		m.put("VisitCount", p.visits);
		return m;
	}

	private Map<String, Object> tourJson(Tour t, String liker) {
		String face = "";
		for (int i = t.panos.size() - 1; i >= 0; i--) {
			Pano p = pano(num(t.panos.get(i), -1));
			if (p != null && p.thumb != null) {
				face = p.thumb;
			}
		}
		StringBuilder list = new StringBuilder();
		for (String id : t.panos) {
			list.append(list.length() > 0 ? "," : "").append(id);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("TourID", t.id);
		m.put("TourSN", t.sn);
		m.put("LocalTourID", t.in.LocalTourID);
		m.put("TourName", t.in.TourName);
		m.put("TourDetail", t.in.TourDetail);
		m.put("TourType", t.in.TourType);
		m.put("HouseName", t.in.HouseName);
		m.put("HouseArea", t.in.HouseArea);
		m.put("HouseType", t.in.HouseType);
		m.put("AccountID", t.owner);
		m.put("TourFacePano", face);
		m.put("PanoList", list.toString());
		m.put("PanoCount", t.panos.size());
		m.put("Html5Link", HOST + "/sharetour/" + t.sn);
		m.put("FlashLink", HOST + "/flash/tour/" + t.sn);
		m.put("SharePwd", t.sharePwd);
		m.put("CreateTime", t.createTime);
		m.put("ModifyTime", t.modifyTime);
		m.put("ViewCount", t.visits);
		m.put("RecommendCount", t.likers.size());
		m.put("IsRecommend", t.likers.contains(liker) ? 1 : 0);
		m.put("IsPublic", t.in.IsPublic);
		return m;
	}

	/** The Login Data: the TestGson fields. */
	private Map<String, Object> profile(Account a) {
		int panoCount = 0, tourCount = 0, views = 0;
		for (Pano p : panos) {
			if (p.owner == a.id && ready(p)) {
				panoCount++;
				views += p.visits;
			}
		}
		for (Tour t : tours) {
			if (t.owner == a.id) {
				tourCount++;
				views += t.visits;
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("AccountID", a.id);
		m.put("UserKey", a.userKey);
		m.put("NickName", a.nickName);
		m.put("Email", a.account.contains("@") ? a.account : "");
		m.put("Photo", a.photo);
		m.put("PanoCount", panoCount);
		m.put("TourCount", tourCount);
		m.put("ViewCount", views);
		m.put("PanoLogoType", 0);
		m.put("PanoLogoUrl", "");
		return lens(a, m);
	}

	/** Lens type "1" once a lens code is activated. */
	private Map<String, Object> lens(Account a, Map<String, Object> m) {
		List<Object> list = new ArrayList<Object>();
		if (a.lensCode.length() > 0) {
			Map<String, Object> lens = new LinkedHashMap<String, Object>();
			lens.put("LensType", "1");
			list.add(lens);
		}
		m.put("CameraLensList", list);
		m.put("HasLensCode", a.lensCode.length() > 0);
		m.put("LensCode", a.lensCode);
		return m;
	}

	// ---- small helpers

	private String now() {
		return timeFormat.format(new Date());
	}

	private String serial() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	private String password() {
		return String.format("%04d", random.nextInt(10000));
	}

	private static List<String> split(String list) {
		List<String> ids = new ArrayList<String>();
		if (list != null) {
			for (String id : list.split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	private static String first(String s, String other) {
		return s != null && s.length() > 0 ? s : other;
	}

	private static String val(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v.trim();
	}

	private static int num(Map<String, String> f, String key, int def) {
		return num(val(f, key), def);
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Reads a url-encoded or multipart body: fields by name, file parts in order. */
	private static void readForm(HttpExchange ex, Map<String, String> fields, List<byte[]> files) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[16 * 1024];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		byte[] body = buffer.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes("ISO-8859-1");
			byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
			// the body starts with the boundary line, without the CRLF before it
			int at = indexOf(body, Arrays.copyOfRange(boundary, 2, boundary.length), 0) - 2;
			while (at >= -2 && body.length >= at + boundary.length + 2 && body[at + boundary.length] != '-') {
				int head = at + boundary.length + 2;
				int data = indexOf(body, blank, head) + 4;
				int end = indexOf(body, boundary, data);
				if (data < 4 || end < 0) {
					break;
				}
				String header = new String(body, head, data - 4 - head, "UTF-8");
				Matcher name = NAME.matcher(header);
				if (header.contains("filename=")) {
					files.add(Arrays.copyOfRange(body, data, end));
				} else if (name.find()) {
					fields.put(name.group(1), new String(body, data, end - data, "UTF-8"));
				}
				at = end;
			}
		} else {
			for (String pair : new String(body, "UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
