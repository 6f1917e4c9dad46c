// Stand-in for the TV portal servers (lntvclient, tvclient, mediaclient), the ad servers and the message centre
// (iosmsginteface). Answers are computed from the seed in data/portal.json and from what clients sent.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Portal {

	/** A newer client version a test offers; null offers no update. */
	public static volatile String latestVersion;

	private static JsonObject seed;
	private static List<JsonObject> messages;
	private static final Set<Integer> read = new HashSet<Integer>();
	private static final Set<String> loggedIn = new HashSet<String>();
	private static final Map<String, String> deviceLogins = new HashMap<String, String>();
	private static final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	private static final Set<String> ordered = new HashSet<String>();
	private static final List<JsonObject> ugc = new ArrayList<JsonObject>();
	private static final Map<String, String> nicknames = new java.util.LinkedHashMap<String, String>();
	/** Product codes subscribed through OperaManage, as "device/pcode". */
	private static final Set<String> subscribed = new HashSet<String>();
	/** Unicom orders made through WoCreateOrder: order id to "device/videoId". */
	private static final java.util.Map<String, String> woOrders = new java.util.LinkedHashMap<String, String>();
	/** Pay-per-view videos the billing service said were paid, as "device/videoId". */
	private static final Set<String> paid = new HashSet<String>();
	/** The files uploadServlet received: the client's file name to the path the server keeps it at (StubServer.keep). */
	private static final Map<String, String> uploads = new HashMap<String, String>();

	/** Rereads the seed and forgets what clients changed (messages read or deleted, logins); latestVersion stays. */
	public static synchronized void reset() {
		seed = StubServer.seed("portal.json");
		messages = new ArrayList<JsonObject>();
		for (JsonElement m : seed.getAsJsonArray("messages")) {
			messages.add(m.getAsJsonObject());
		}
		read.clear();
		loggedIn.clear();
		deviceLogins.clear();
		favourites.clear();
		ordered.clear();
		for (JsonElement p : seed.getAsJsonArray("packages")) {
			if (p.getAsJsonObject().get("ordered").getAsBoolean()) {
				ordered.add(p.getAsJsonObject().get("serviceId").getAsString());
			}
		}
		ugc.clear();
		seed.getAsJsonArray("ugc").forEach(u -> ugc.add(u.getAsJsonObject()));
		nicknames.clear();
		seed.getAsJsonObject("nicknames").entrySet().forEach(e -> nicknames.put(e.getKey(), e.getValue().getAsString()));
		subscribed.clear();
		woOrders.clear();
		paid.clear();
		uploads.clear();
	}

	/**
	 * For tests only, as Pay.setPaid stands for the payment: the billing service's notice that an order WoCreateOrder made was
	 * paid. productInfo then answers yes for that order's device and video. Returns whether the order is known.
	 */
	public static synchronized boolean billed(String orderId) {
		String order = woOrders.get(orderId);
		if (order != null) {
			paid.add(order);
		}
		return order != null;
	}

	/** The reply text for a portal or message-centre request; base is this server's http://host:port. */
	public static synchronized String answer(StubServer.Request r, String base) {
		if (seed == null) {
			reset();
		}
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		switch (name) {
		case "NetAdServletAndroid": {
			JsonObject splash = seed.getAsJsonObject("splash"), o = new JsonObject();
			o.addProperty("updatetime", splash.get("updatetime").getAsString());
			o.addProperty("imageinfo", urls(splash.get("images"), base).toString());
			return one(o);
		}
		case "IndexAdServletAndroid":
			return urls(seed.get("indexAd"), base).toString();
		case "IndexAdList":
			return list(seed.getAsJsonArray("ads"), base, null, null).toString();
		case "dynamicChannelListServlet": {
			JsonArray out = new JsonArray();
			for (JsonElement c : seed.getAsJsonArray("channels")) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "NAMECH", "IMG", "NAMEEN" }) {
					o.add(k, c.getAsJsonObject().get(k));
				}
				out.add(o);
			}
			return urls(out, base).toString();
		}
		case "AndroidVersion": {
			String mine = r.param("version"), newest = latestVersion;
			JsonObject o = urls(seed.get("update"), base).getAsJsonObject();
			o.addProperty("version", newest != null ? newest : String.valueOf(mine));
			o.addProperty("needUpdate", newest != null && !newest.equals(mine) ? "yes" : "no");
			return one(o);
		}
		case "Login": {
			for (JsonElement u : seed.getAsJsonArray("users")) {
				JsonObject user = u.getAsJsonObject();
				if (user.get("phonenumber").getAsString().equals(r.param("phonenumber")) && user.get("password").getAsString().equals(r.param("password"))) {
					loggedIn.add(r.param("phonenumber"));
					if (r.param("deviceId") != null) {
						deviceLogins.put(r.param("deviceId"), r.param("phonenumber"));
					}
					return "Login  OK";
				}
			}
			return "Login  failed";
		}
		case "IsLogin": {
			String phone = loggedIn.contains(r.param("phonenumber")) ? r.param("phonenumber") : deviceLogins.get(String.valueOf(r.param("deviceId")));
			JsonObject o = new JsonObject();
			o.addProperty("login", phone != null ? "用户已登录" : "用户未登录");
			o.addProperty("phonenumber", phone != null ? phone : r.param("phonenumber"));
			return one(o);
		}
		case "OrderManage": {
			// the basic service comes first; the client skips it
			JsonArray out = new JsonArray();
			JsonObject basic = new JsonObject();
			basic.addProperty("serviceId", "0000000000");
			out.add(basic);
			for (JsonElement p : seed.getAsJsonArray("packages")) {
				if (ordered.contains(p.getAsJsonObject().get("serviceId").getAsString())) {
					JsonObject o = new JsonObject();
					for (String k : new String[] { "serviceId", "serviceName", "servicePrice", "serviceInfo", "channelnamezh" }) {
						o.add(k, p.getAsJsonObject().get(k));
					}
					out.add(o);
				}
			}
			return out.toString();
		}
		case "getProductsIntroduce": {
			JsonArray out = new JsonArray();
			for (JsonElement p : seed.getAsJsonArray("packages")) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "productTitle", "productInfo", "businessId" }) {
					o.add(k, p.getAsJsonObject().get(k));
				}
				out.add(o);
			}
			return out.toString();
		}
		case "OrderProductServlet": {
			JsonArray products = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("packages")) {
				JsonObject p = e.getAsJsonObject(), o = new JsonObject();
				if (p.get("businessId").getAsString().equals(r.param("businessId"))) {
					o.add("pcost", p.get("servicePrice"));
					o.add("pname", p.get("serviceName"));
					o.add("pcode", p.get("serviceId"));
					o.add("pinfo", p.get("productInfo"));
					o.addProperty("ptype", "1");
					o.addProperty("isorder", ordered.contains(p.get("serviceId").getAsString()) ? "yes" : "no");
					products.add(o);
				}
			}
			if (products.size() == 0) {
				return "[]";
			}
			JsonObject o = new JsonObject();
			o.addProperty("isorder", products.get(0).getAsJsonObject().get("isorder").getAsString());
			o.addProperty("status", "0");
			o.addProperty("playurl", "");
			o.addProperty("products", products.toString());
			o.addProperty("planinfo", products.get(0).getAsJsonObject().get("pinfo").getAsString());
			return one(o);
		}
		case "Reg": {
			JsonObject o = new JsonObject();
			subscribed.removeIf(s -> s.endsWith("/" + r.param("pcode")));
			o.addProperty("reg_result", ordered.remove(String.valueOf(r.param("pcode"))) ? "0" : "1");
			return one(o);
		}
		case "VideoFavourites": {
			List<String> mine = favourites.computeIfAbsent(String.valueOf(r.param("deviceId")), k -> new ArrayList<String>());
			String type = String.valueOf(r.param("type")), id = r.param("videoid");
			JsonObject o = new JsonObject();
			if ("add".equals(type)) {
				boolean added = !mine.contains(id) && video(id, base).size() > 0 && mine.add(id);
				o.addProperty("result", added ? "收藏成功" : "已经收藏");
			} else if ("delete".equals(type)) {
				o.addProperty("result", mine.remove(id) ? "删除成功" : "删除失败");
			} else if ("deleteall".equals(type)) {
				mine.clear();
				o.addProperty("result", "全部删除成功");
			} else {
				JsonArray out = new JsonArray();
				int from = Math.max(1, num(r.param("startid"), 1)), to = Math.min(mine.size(), num(r.param("endid"), mine.size()));
				for (int i = from - 1; i < to; i++) {
					out.add(video(mine.get(i), base));
				}
				return out.toString();
			}
			return one(o);
		}
		case "NoteShare": {
			JsonObject o = new JsonObject();
			o.addProperty("sendResult", String.valueOf(r.param("phoneNumber")).matches("1\\d{10}") ? "yes" : "no");
			return one(o);
		}
		case "SixRoomLogin": {
			String nick = new String(java.util.Base64.getDecoder().decode(String.valueOf(r.param("nickname")).replace(' ', '+')), java.nio.charset.StandardCharsets.UTF_8);
			String owner = nicknames.putIfAbsent(nick, String.valueOf(r.param("phonenumber")));
			JsonObject o = new JsonObject();
			o.addProperty("nickname", nick);
			o.addProperty("wyid", String.valueOf(new ArrayList<String>(nicknames.keySet()).indexOf(nick) + 1000));
			o.addProperty("status", owner == null || owner.equals(r.param("phonenumber")) ? "yes" : "no");
			return o.toString();
		}
		case "getLable":
			return seed.get("labels").toString();
		case "UgcList": {
			JsonArray out = new JsonArray();
			ugc.stream().filter(u -> u.get("device").getAsString().equals(r.param("devicetoken"))).forEach(u -> out.add(urls(u, base)));
			return out.toString();
		}
		case "UgcDeleteAndroid":
			ugc.removeIf(u -> u.get("videoId").getAsString().equals(r.param("videoid")) && u.get("device").getAsString().equals(r.param("devicetoken")));
			return "[]";
		case "uploadServlet": {
			// the file part, kept under its file name; UgcInsert then names it
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"/\\\\]+)\"").matcher(new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1));
			if (!r.files.containsKey("file") || !file.find()) {
				return "no file";
			}
			uploads.put(file.group(1), StubServer.keep(r.files.get("file"), file.group(1).substring(file.group(1).lastIndexOf('.') + 1)));
			return "ok";
		}
		case "UgcInsert": {
			// the review passes when the file it names was uploaded
			boolean kept = uploads.containsKey(r.param("img"));
			JsonObject u = new JsonObject();
			u.addProperty("videoId", String.valueOf(ugc.stream().mapToInt(x -> x.get("videoId").getAsInt()).max().orElse(500) + 1));
			u.addProperty("videoName", r.param("videoTitle"));
			u.addProperty("videoTime", r.param("videoTime"));
			u.addProperty("videoImage", "/files/gray.png");
			u.addProperty("uploadTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			u.addProperty("videoStatus", kept ? "1" : "0");
			u.addProperty("audit_info", kept ? "" : "No file");
			u.addProperty("PlayUrl", kept ? "/" + uploads.get(r.param("img")) : "");
			u.addProperty("lable", r.param("videoType"));
			u.addProperty("device", String.valueOf(r.param("devicetoken")));
			ugc.add(u);
			return "[]";
		}
		case "HomeChannelListAndroid":
		case "NewChannelListAndroid":
			return channelList(r, base);
		case "AndroidLiveProgrammeServlet":
		case "AndroidLiveRecommServlet":
			return list(seed.getAsJsonArray("videos"), base, "live", null).toString();
		case "messagemanage_getAllUndealCounts.do": {
			int unread = 0;
			for (JsonObject m : messages) {
				unread += read.contains(m.get("pmid").getAsInt()) ? 0 : 1;
			}
			JsonObject o = new JsonObject();
			o.addProperty("undealcounts", String.valueOf(unread));
			return o.toString();
		}
		case "messagemanage_searchMessageList.do": {
			List<JsonObject> sorted = new ArrayList<JsonObject>(messages);
			sorted.sort(Comparator.comparing((JsonObject m) -> m.get("pushtime").getAsString()).reversed());
			JsonArray out = new JsonArray();
			int from = num(r.param("startCount"), 0), to = Math.min(sorted.size(), num(r.param("endCount"), sorted.size()));
			for (int i = from; i < to; i++) {
				out.add(message(sorted.get(i), base));
			}
			return out.toString();
		}
		case "messagemanage_searchMessage.do":
			for (JsonObject m : messages) {
				if (m.get("pmid").getAsString().equals(r.param("pmid"))) {
					JsonObject o = m.has("videoid") ? video(m.get("videoid").getAsString(), base) : new JsonObject();
					message(m, base).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
					return o.toString();
				}
			}
			return "{}";
		case "messagemanage_setupMessageStatus.do":
			read.add(num(r.param("pmid"), 0));
			return "{}";
		case "messagemanage_deleteMessage.do":
			messages.removeIf(m -> "-1".equals(r.param("pmid")) || m.get("pmid").getAsString().equals(r.param("pmid")));
			return "{}";
		case "pushmsg_videoInfo.do":
			return video(r.param("id"), base).toString();
		case "productInfo":
			return one(entitlement(r.param("videoid"), r.param("devicetoken"), base));
		case "searchplan":
			return entitlement(r.param("videoid"), r.param("devicetoken"), base).toString();
		case "OperaManage": { // subscribes the device to a product, once logged in (as productInfo's status); My orders then lists it
			JsonObject o = new JsonObject();
			if (!deviceLogins.containsKey(String.valueOf(r.param("deviceId")))) {
				o.addProperty("description", "用户未登录");
			} else {
				ordered.add(String.valueOf(r.param("pcode")));
				o.addProperty("description", subscribed.add(r.param("deviceId") + "/" + r.param("pcode")) ? "操作成功" : "订购关系已经存在");
			}
			o.addProperty("playurl", "noHave");
			return one(o);
		}
		case "WoCreateOrder": {
			String id = "WO" + (woOrders.size() + 1);
			woOrders.put(id, r.param("deviceToken") + "/" + r.param("videoId"));
			JsonObject o = new JsonObject();
			JsonObject v = video(r.param("videoId"), base);
			o.addProperty("url", v.has("playurl") ? v.get("playurl").getAsString() : "");
			o.addProperty("orderid", id);
			o.addProperty("resultCode", "000");
			o.addProperty("vacCode", r.param("vacCode"));
			o.addProperty("money", v.has("price") ? v.get("price").getAsString() : "");
			return o.toString();
		}
		case "ChannelAdList": {
			JsonArray out = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("channelAds")) {
				JsonObject ad = e.getAsJsonObject(), o = new JsonObject();
				if (ad.get("channel").getAsString().equals(r.param("channel"))) {
					o.add("image", urls(ad.get("img"), base));
					o.add("actiontype", ad.get("actiontype"));
					o.add("actionurl", ad.has("actionurl") ? urls(ad.get("actionurl"), base) : new JsonPrimitive(""));
					o.add("video", ad.has("videoid") ? video(ad.get("videoid").getAsString(), base) : new JsonPrimitive(""));
					out.add(o);
				}
			}
			return out.toString();
		}
		case "seclevelchannellist":
			return seed.get("secondLevel").toString();
		case "VideoInfo": {
			JsonObject v = video(r.param("videoid"), base);
			return v.size() == 0 ? "[]" : one(v);
		}
		case "NewAboutListAndroid": {
			JsonArray about = new JsonArray();
			for (JsonElement v : list(seed.getAsJsonArray("videos"), base, r.param("channel"), null)) {
				if (!v.getAsJsonObject().get("id").getAsString().equals(r.param("videoid"))) {
					about.add(v);
				}
			}
			return page(about, r).toString();
		}
		case "TvPlay": {
			JsonObject v = video(r.param("parentid"), base);
			int n = num(r.param("playnum"), 0);
			if (v.size() == 0 || n < 1 || n > num(v.get("playnum").getAsString(), 0)) {
				return "[]";
			}
			v.addProperty("title", v.get("title").getAsString() + " - " + n);
			v.addProperty("playnum", "0");
			return one(v);
		}
		case "SearchList": {
			String key = String.valueOf(r.param("keyword")).toLowerCase();
			JsonArray found = new JsonArray();
			for (JsonElement e : list(seed.getAsJsonArray("videos"), base, null, null)) {
				JsonObject v = e.getAsJsonObject();
				if (!key.isEmpty() && (v.get("title") + " " + v.get("videotype") + " " + v.get("lable")).toLowerCase().contains(key)) {
					found.add(v);
				}
			}
			return page(found, r).toString();
		}
		default:
			return "[]";
		}
	}

	private static String one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a.toString();
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** A message as MessageInfo reads it: mesflag 0 until the client marks it read. */
	private static JsonObject message(JsonObject m, String base) {
		JsonObject o = urls(m, base).getAsJsonObject();
		o.addProperty("mesflag", read.contains(m.get("pmid").getAsInt()) ? 1 : 0);
		return o;
	}

	private static JsonObject video(String id, String base) {
		for (JsonElement v : seed.getAsJsonArray("videos")) {
			if (v.getAsJsonObject().get("id").getAsString().equals(id)) {
				return media(v.getAsJsonObject(), base);
			}
		}
		return new JsonObject();
	}

	/** Media list by channel (and category unless "all"), sorted as asked, paged by startid..endid (1-based, inclusive). */
	private static String channelList(StubServer.Request r, String base) {
		String channel = r.param("channel"), type = r.param("videotype");
		if ("videotype".equals(type)) {
			JsonArray out = new JsonArray();
			Set<String> seen = new HashSet<String>();
			for (JsonElement v : seed.getAsJsonArray("videos")) {
				String t = v.getAsJsonObject().get("videotype").getAsString();
				if (listedIn(v.getAsJsonObject()).equals(channel) && seen.add(t)) {
					JsonObject o = new JsonObject();
					o.addProperty("videotype", t);
					out.add(o);
				}
			}
			for (JsonElement c : seed.getAsJsonArray("channels")) {
				if (c.getAsJsonObject().get("NAMEEN").getAsString().equals(channel) && c.getAsJsonObject().has("flag")) {
					JsonObject o = new JsonObject();
					o.add("flag", c.getAsJsonObject().get("flag"));
					out.add(o);
				}
			}
			return out.toString();
		}
		// "all" with a sectype (the education channel's level) lists that level's videos
		String level = r.param("sectype") == null || r.param("sectype").isEmpty() ? null : r.param("sectype");
		JsonArray all = list(seed.getAsJsonArray("videos"), base, channel, type == null || type.isEmpty() || "all".equals(type) ? level : type);
		List<JsonElement> items = new ArrayList<JsonElement>();
		all.forEach(items::add);
		if ("score".equals(r.param("sorttype"))) {
			items.sort(Comparator.comparingDouble((JsonElement e) -> Double.parseDouble(e.getAsJsonObject().get("score").getAsString())).reversed());
		} else if (r.param("sorttype") != null) {
			items.sort(Comparator.comparing((JsonElement e) -> e.getAsJsonObject().get("puttime").getAsString()).reversed());
		}
		int from = Math.max(1, num(r.param("startid"), 1)), to = Math.min(items.size(), num(r.param("endid"), items.size()));
		JsonArray out = new JsonArray();
		for (int i = from - 1; i < to; i++) {
			out.add(items.get(i));
		}
		return out.toString();
	}

	/** Items startid..endid (1-based, inclusive) of a list. */
	private static JsonArray page(JsonArray items, StubServer.Request r) {
		JsonArray out = new JsonArray();
		int from = Math.max(1, num(r.param("startid"), 1)), to = Math.min(items.size(), num(r.param("endid"), items.size()));
		for (int i = from - 1; i < to; i++) {
			out.add(items.get(i));
		}
		return out;
	}

	/**
	 * What a device may do with a video (productInfo, searchplan): free and unpriced videos are "yes"; a video with a pcode is
	 * "yes" once the device subscribed to it, else "no" with the products that cover it; a vacCode video pays per view.
	 */
	private static JsonObject entitlement(String videoId, String device, String base) {
		JsonObject v = video(videoId, base), o = new JsonObject();
		String pcode = v.has("pcode") ? v.get("pcode").getAsString() : null;
		JsonArray products = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			if (p.get("pcode").getAsString().equals(pcode)) {
				p.addProperty("isorder", subscribed.contains(device + "/" + pcode) ? "yes" : "no");
				products.add(p);
			}
		}
		String isorder = v.has("vacCode") ? paid.contains(device + "/" + videoId) ? "yes" : v.get("vacCode").getAsString()
				: pcode == null || subscribed.contains(device + "/" + pcode) ? "yes" : "no";
		o.addProperty("isorder", v.size() == 0 ? "no" : isorder);
		o.addProperty("status", deviceLogins.containsKey(String.valueOf(device)) ? "login" : "nologin");
		o.addProperty("playurl", v.has("playurl") ? v.get("playurl").getAsString() : "noHave");
		o.addProperty("products", products.toString());
		o.addProperty("planinfo", products.size() > 0 ? "Order " + products.get(0).getAsJsonObject().get("pname").getAsString() + " to watch." : "");
		return o;
	}

	private static JsonArray list(JsonArray items, String base, String channel, String type) {
		JsonArray out = new JsonArray();
		for (JsonElement v : items) {
			JsonObject o = v.getAsJsonObject();
			if ((channel == null || listedIn(o).equals(channel)) && (type == null || o.get("videotype").getAsString().equals(type))) {
				out.add(media(o, base));
			}
		}
		return out;
	}

	/** The channel whose list a video is in: its own, or "list" where it differs (a live radio station is listed under radio). */
	private static String listedIn(JsonObject v) {
		return (v.has("list") ? v.get("list") : v.get("channel")).getAsString();
	}

	/** A media object as MediaResolver and the live lists read it: every value a string; images and play URLs filled from "img" and "play". */
	private static JsonObject media(JsonObject v, String base) {
		JsonObject o = urls(v, base).getAsJsonObject();
		String img = o.has("img") ? o.remove("img").getAsString() : "";
		String play = o.has("play") ? o.remove("play").getAsString() : base + "/files/sample.mp4";
		for (String k : new String[] { "image", "bimage", "bimg", "simg", "liveimg" }) {
			if (!o.has(k)) {
				o.addProperty(k, img);
			}
		}
		for (String k : new String[] { "playurl", "downloadurl" }) {
			if (!o.has(k)) {
				o.addProperty(k, play);
			}
		}
		String[][] defaults = { { "info", o.get("title").getAsString() }, { "lable", o.get("videotype").getAsString() }, { "timelength", "60" },
				{ "playnum", "0" }, { "score", "0" }, { "isorder", "yes" }, { "programme", o.get("title").getAsString() },
				{ "protitle", o.get("title").getAsString() } };
		for (String[] d : defaults) {
			if (!o.has(d[0])) {
				o.addProperty(d[0], d[1]);
			}
		}
		return o;
	}

	/** A deep copy in which every string starting with "/" becomes a URL on this server. */
	private static JsonElement urls(JsonElement e, String base) {
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			e.getAsJsonArray().forEach(x -> a.add(urls(x, base)));
			return a;
		}
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), urls(x.getValue(), base)));
			return o;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}
}
