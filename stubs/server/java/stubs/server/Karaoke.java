// Stand-in for the karaoke servers (mobile-kalaok-imusic, the children's-MV "ack" host and the vote host).
// Answers are computed from the seed in data/karaoke.json and from what clients sent (accounts, follows, comments,
// flowers, votes, pictures, uploads), kept in memory. Wire convention as in the app's comm.JSONParser and
// controller.HomeInterface: a request is one JSON object with snake_case keys ("m_" stripped), a reply uses the
// public field names of the app's reply class, recursively. Uploaded files are kept and served (StubServer.keep); an unknown
// path answers 404 Not Found.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Karaoke {

	/** Phones a test has made ring-back (paid) subscribers; nothing else makes one. */
	public static final Set<String> crbtPhones = Collections.synchronizedSet(new HashSet<String>());
	/** The six-digit code last "sent by SMS" to each phone for a ring-back subscription. */
	public static final Map<String, String> crbtCodes = Collections.synchronizedMap(new HashMap<String, String>());
	/** The four-digit code last "sent by SMS" to each phone for a phone login. */
	public static final Map<String, String> verifyCodes = Collections.synchronizedMap(new HashMap<String, String>());

	private static JsonObject seed;
	private static String base;
	private static List<JsonObject> users, works, comments, replies, pictures, children;
	private static Set<String> follows, marks;
	private static Map<String, Integer> flags;
	private static Map<String, java.io.ByteArrayOutputStream> uploaded;
	private static Map<String, String> lastRead;
	private static int nextId;

	/** Rereads the seed and forgets everything clients sent; crbtPhones stays. */
	public static synchronized void reset() {
		seed = StubServer.seed("karaoke.json");
		users = copy("users");
		works = copy("works");
		comments = copy("comments");
		replies = copy("replies");
		pictures = copy("pictures");
		children = copy("children_mv");
		follows = new HashSet<String>();
		for (JsonElement f : seed.getAsJsonArray("follows")) {
			follows.add(f.getAsJsonArray().get(0).getAsString() + ">" + f.getAsJsonArray().get(1).getAsString());
		}
		marks = new HashSet<String>();
		flags = new HashMap<String, Integer>();
		uploaded = new HashMap<String, java.io.ByteArrayOutputStream>();
		lastRead = new HashMap<String, String>();
		verifyCodes.clear();
		nextId = 7000;
	}

	/** The reply text for path (after /mobile-kalaok-imusic/, or the whole /ack/... or /vote-system/... path), or null for a path it doesn't know; server is this server's http://host:port. */
	public static synchronized String answer(String path, String body, String server) {
		if (seed == null) {
			reset();
		}
		base = server + "/mobile-kalaok-imusic/";
		JsonObject r = reply(path, json(body));
		return r == null ? null : r.toString();
	}

	private static JsonObject json(String body) {
		try {
			JsonElement e = JsonParser.parseString(body == null ? "" : body);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static JsonObject reply(String path, JsonObject q) {
		JsonObject r = object("result", 0);
		String me = text(q, "user_id"), target = text(q, "target_id");
		JsonObject u = user(me);
		switch (path) {
		// ---- accounts ----
		case "user/login_on": {
			JsonObject found = login(q);
			if (found == null) {
				// A wrong name or password of an ack account is 2; an unknown third-party or phone account is 1 (not registered).
				return object("result", "user_name".equals(text(q, "type")) ? 2 : 1);
			}
			r.add("m_userInfo", userInfo(found));
			r.add("m_playerInfo", player(found));
			return r;
		}
		case "user/register_weibo": {
			String type = text(q, "type"), uid = text(q, "uid");
			if (uid.isEmpty()) {
				return object("result", 2);
			}
			for (JsonObject x : users) {
				if (hasAccount(x, type, uid)) {
					return object("result", 1);
				}
			}
			JsonObject x = u != null ? u : newUser(text(q, "user_name"), null);
			x.getAsJsonArray("accounts").add(object("type", type, "uid", uid));
			if ("phone_number".equals(type)) {
				x.addProperty("m_telephone", uid);
			}
			setIfGiven(x, "province", q, "province");
			r.addProperty("m_userID", text(x, "m_user_id"));
			r.addProperty("m_userName", text(x, "m_user_name"));
			r.addProperty("m_userPassword", text(x, "m_user_pwd"));
			r.add("m_userInfo", userInfo(x));
			r.add("m_playerInfo", player(x));
			return r;
		}
		case "user/register_visitor": {
			JsonObject x = newUser(null, null);
			x.addProperty("visitor", 1);
			return object("result", 0, "m_userID", text(x, "m_user_id"), "m_userName", text(x, "m_user_name"), "m_userPassword", text(x, "m_user_pwd"));
		}
		case "user/register_ack_user": {
			if (byName(text(q, "user_name")) != null || text(q, "user_name").isEmpty()) {
				return object("result", 1);
			}
			JsonObject x = newUser(text(q, "user_name"), text(q, "user_pwd"));
			x.addProperty("question", text(q, "question"));
			x.addProperty("answer", text(q, "answer"));
			return object("result", 0, "m_userID", text(x, "m_user_id"), "m_username", text(x, "m_user_name"), "m_password", text(x, "m_user_pwd"));
		}
		case "user/query_user_question": {
			JsonObject x = byName(text(q, "user_name"));
			return x == null ? object("result", 1) : object("result", 0, "m_question", text(x, "question"), "m_answer", text(x, "answer"), "m_userID", text(x, "m_user_id"), "m_username", text(x, "m_user_name"));
		}
		case "user/edit_user_Name_and_pwd":
			if (u == null || (byName(text(q, "user_name")) != null && byName(text(q, "user_name")) != u)) {
				// 1: no such user, or the name belongs to someone else
				return object("result", 1);
			}
			setIfGiven(u, "m_user_name", q, "user_name");
			setIfGiven(u, "m_user_pwd", q, "user_pwd");
			setIfGiven(u, "question", q, "question");
			setIfGiven(u, "answer", q, "answer");
			return r;
		case "diy/send_verify_code":
			verifyCodes.put(text(q, "phone"), String.valueOf(1000 + new java.util.Random().nextInt(9000)));
			return r;
		case "diy/verify_code":
			return object("result", !text(q, "verify_code").isEmpty() && text(q, "verify_code").equals(verifyCodes.get(text(q, "phone"))) ? 0 : 1);
		case "user/find_phonenumber_imsi": {
			for (JsonObject x : users) {
				if (!text(q, "imsi").isEmpty() && text(q, "imsi").equals(text(x, "imsi"))) {
					return object("result", 0, "desc", "ok", "code", "0", "phoneNumber", text(x, "m_telephone"));
				}
			}
			return object("result", 1, "desc", "not found", "code", "1");
		}
		case "user/query_bound_list": {
			JsonArray list = new JsonArray();
			if (u != null) {
				for (JsonElement a : u.getAsJsonArray("accounts")) {
					list.add(object("m_partner", text(a.getAsJsonObject(), "type"), "m_uid", text(a.getAsJsonObject(), "uid")));
				}
				if (!text(u, "m_telephone").isEmpty() && !list.toString().contains("\"phone_number\"")) {
					list.add(object("m_partner", "phone_number", "m_uid", text(u, "m_telephone")));
				}
			}
			r.add("m_userBoundList", list);
			return r;
		}
		case "user/remove_bind": {
			JsonObject x = byName(text(q, "user_name"));
			if (x != null) {
				JsonArray left = new JsonArray();
				for (JsonElement a : x.getAsJsonArray("accounts")) {
					if (!text(q, "type").equals(text(a.getAsJsonObject(), "type"))) {
						left.add(a);
					}
				}
				x.add("accounts", left);
			}
			r.addProperty("type", text(q, "type"));
			return r;
		}
		case "user/bind_account": {
			JsonObject x = byName(text(q, "user_name"));
			if (x == null || text(q, "uid").isEmpty()) {
				return object("result", 2);
			}
			for (JsonObject y : users) {
				if (hasAccount(y, text(q, "type"), text(q, "uid"))) {
					return object("result", y == x ? 0 : 1);
				}
			}
			x.getAsJsonArray("accounts").add(object("type", text(q, "type"), "uid", text(q, "uid")));
			return r;
		}
		case "user/edit_user_province":
			setIfGiven(u, "province", q, "province");
			return r;
		case "query_system_paramter_value":
			r.addProperty("key", text(q, "key"));
			r.addProperty("value", text(seed.getAsJsonObject("params"), text(q, "key")));
			return r;
		case "activity_module/query_current_time": {
			String now = now();
			return object("result", 0, "current_time", now, "mCurTime", now);
		}
		case "version/detect": {
			JsonObject v = seed.getAsJsonObject("version").deepCopy();
			v.addProperty("version_url", url(text(v, "version_url")));
			r.addProperty("update_flag", newer(text(v, "version_name"), text(q, "version_code")) ? 1 : 0);
			r.add("m_versionInfo", v);
			return r;
		}
		// ---- user space ----
		case "user/query":
			if (u == null) {
				return object("result", 1);
			}
			r.add("m_user_info", userInfo(u));
			return r;
		case "user/query_player_info":
			if (u == null) {
				return object("result", 1);
			}
			r.add("m_player_info", player(u));
			return r;
		case "user/modify":
			if (u == null) {
				return object("result", 1);
			}
			for (String k : new String[] {"telephone", "sign_text", "new_nick_name", "new_logo", "new_user_name", "new_local_city", "new_sex", "new_birth_date"}) {
				setIfGiven(u, "m_" + k.replace("new_", ""), q, k);
			}
			return r;
		case "user/follow_user":
			if (user(target) == null || target.equals(me)) {
				return object("result", 1);
			}
			if (number(q, "type", 1) == 1) {
				if (!follows.add(me + ">" + target)) {
					// already followed
					return object("result", 2);
				}
			} else {
				follows.remove(me + ">" + target);
			}
			return r;
		case "user/query_follow_list":
		case "user/get_fans_list":
		case "user/find_person": {
			String key = text(q, "search_key").toLowerCase();
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonObject x : users) {
				String id = text(x, "m_user_id");
				boolean in = path.endsWith("follow_list") ? follows.contains(me + ">" + id) : path.endsWith("fans_list") ? follows.contains(id + ">" + me)
						: !key.isEmpty() && (text(x, "m_nick_name").toLowerCase().contains(key) || text(x, "m_user_name").toLowerCase().contains(key) || id.equals(key));
				if (in) {
					list.add(object("m_user_info", userInfo(x), "m_player_info", player(x)));
				}
			}
			return paged(r, "m_person_list", list, q, 0);
		}
		case "user/check_if_follow":
			r.addProperty("isFollow", follows.contains(me + ">" + target) ? 1 : 0);
			return r;
		case "user/upload_picture": {
			byte[] photo = file();
			if (photo == null) {
				return object("result", 1);
			}
			String id = "p" + (nextId++), file = StubServer.keep(photo, type(photo));
			pictures.add(object("m_picture_id", id, "user", me, "type", text(q, "type"), "m_picture_url", file));
			if ("head".equals(text(q, "type")) && u != null) {
				u.addProperty("m_logo", file);
			}
			return object("result", 0, "m_works_id", id, "m_picture_id", id);
		}
		case "user/delete_picture":
			return object("result", pictures.removeIf(p -> text(p, "m_picture_id").equals(text(q, "picture_id")) && text(p, "user").equals(me)) ? 0 : 1);
		case "user/query_picture_list": {
			String owner = target.isEmpty() ? me : target, type = text(q, "type");
			JsonArray list = new JsonArray();
			// newest first; a "head" list is the viewer's album, so it holds the wall's photos too, as "" does
			for (int i = pictures.size() - 1; i >= 0; i--) {
				JsonObject p = pictures.get(i);
				if (text(p, "user").equals(owner) && (type.isEmpty() || "head".equals(type) || type.equals(text(p, "type")))) {
					list.add(object("m_picture_id", text(p, "m_picture_id"), "m_picture_url", url(text(p, "m_picture_url"))));
				}
			}
			r.add("m_picture_list", list);
			return r;
		}
		case "user/modify_space_background":
			setIfGiven(u, "space_background", q, "space_background");
			return r;
		case "user/query_achievement_info": {
			if (u == null) {
				return object("result", 1);
			}
			JsonObject p = player(u);
			r.add("achievement_info", object("user_id", me, "exp_val", p.get("m_exp_val"), "k_money", p.get("m_k_money"), "flower_count", p.get("m_flower_count"),
					"rank_no", p.get("m_ranking"), "grade_name", text(u, "grade"), "grade_exp_val", number(seed.getAsJsonObject("grade_exp"), text(u, "grade"), 0)));
			r.add("achievement_list", u.has("achievements") ? u.get("achievements") : new JsonArray());
			return r;
		}
		case "works/query_user_works":
		case "works/query_author_list": {
			String owner = target.isEmpty() ? me : target;
			return paged(r, "m_lst_works_detail", map(sorted(w -> text(w, "user").equals(owner), "time"), Karaoke::detail), q, 0);
		}
		case "works/delete":
			return object("result", works.removeIf(w -> text(w, "id").equals(text(q, "works_id")) && text(w, "user").equals(me)) ? 0 : 1);
		case "user/query_rank_no":
			r.addProperty("rankNO", u == null ? 0 : rank(me));
			return r;
		case "user/query_user_board": {
			List<JsonObject> all = new ArrayList<JsonObject>(users);
			all.sort(Comparator.comparingInt((JsonObject x) -> -number(player(x), "m_flower_count", 0)));
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonObject x : all) {
				JsonObject p = player(x);
				list.add(object("nickName", text(x, "m_nick_name"), "rankNO", list.size() + 1, "userSex", text(x, "m_sex"), "userID", text(x, "m_user_id"), "userLogo", url(text(x, "m_logo")),
						"userExp", p.get("m_exp_val").getAsString(), "gradeName", text(x, "grade"), "userFans", p.get("m_fans_count"), "follow_count", p.get("m_follow_count"), "flower_count", p.get("m_flower_count")));
			}
			return paged(r, "boardUserList", list, q, 2);
		}
		case "user/query_noread_count": {
			int count = notices(me).size();
			return object("result", 0, "noreadCount", count, "count", count, "mNoreadContent", count + " new");
		}
		case "user/query_trends_noread_by_user": {
			// the works of those the user follows, and the comments on the user's works, since the user last read each list
			String owner = target.isEmpty() ? me : target, worksRead = lastRead.getOrDefault("works/" + owner, ""), socialRead = lastRead.getOrDefault("social/" + owner, "");
			int work = sorted(w -> follows.contains(owner + ">" + text(w, "user")) && text(w, "time").compareTo(worksRead) > 0, "time").size(), social = 0;
			for (JsonObject c : comments) {
				social += text(worksById(text(c, "works")), "user").equals(owner) && text(c, "time").compareTo(socialRead) > 0 ? 1 : 0;
			}
			return object("result", 0, "mWorkNoReadCount", work, "mSocialNoReadCount", social);
		}
		case "user/query_system_info":
			r.add("m_notify_list", arr(notices(me).toArray(new JsonElement[0])));
			return r;
		case "user/delete_system_info":
			for (JsonElement e : seed.getAsJsonArray("notices")) {
				String code = text(e.getAsJsonObject(), "info_code");
				if (text(q, "info_code").isEmpty() || text(q, "info_code").equals(code)) {
					marks.add("notice/" + me + "/" + code);
				}
			}
			return r;
		case "user/query_user_note": {
			int rank = u == null ? 0 : rank(me);
			return object("result", u == null ? 1 : 0, "rank_no", rank, "grade_name", u == null ? "" : text(u, "grade"), "high_rank", 1, "new_rank", rank);
		}
		case "trends/user_works_trends": {
			lastRead.put("works/" + (target.isEmpty() ? me : target), now());
			JsonArray list = new JsonArray();
			for (JsonObject w : sorted(w -> follows.contains((target.isEmpty() ? me : target) + ">" + text(w, "user")), "time")) {
				JsonObject a = user(text(w, "user"));
				list.add(object("m_mediaUrl", mediaUrl(w), "m_authorNickname", text(a, "m_nick_name"), "m_worksname", text(w, "name"), "m_userID", me, "m_worksID", number(w, "id", 0), "m_mediaCode", text(w, "song"),
						"m_addDatetime", text(w, "time"), "m_authorUserID", text(w, "user"), "m_authorUserlogo", url(text(a, "m_logo")), "flower_count", number(w, "flower", 0), "listen_count", number(w, "listen", 0),
						"comment_count", commentsOf(text(w, "id")).size(), "works_instr", text(w, "name"), "grade_name", text(a, "grade"), "m_isVideo", number(w, "video", 0), "m_remoteVideoUrl", videoUrl(w)));
			}
			r.add("m_worksTrandsList", list);
			return r;
		}
		case "trends/user_comment_trends": {
			JsonArray list = new JsonArray();
			String owner = target.isEmpty() ? me : target;
			lastRead.put("social/" + owner, now());
			for (JsonObject c : comments) {
				JsonObject w = worksById(text(c, "works")), a = user(text(c, "user"));
				if (w != null && text(w, "user").equals(owner)) {
					list.add(object("m_commentID", text(c, "id"), "m_commentUserID", text(c, "user"), "m_commentNickname", text(a, "m_nick_name"), "m_trendsType", 1, "m_userID", owner,
							"m_commentUserlogo", url(text(a, "m_logo")), "m_addDatetime", text(c, "time"), "m_worksname", text(w, "name"), "content_text", text(c, "text")));
				}
			}
			r.add("m_commentTrendsList", list);
			return r;
		}
		case "user/select_message_rule":
			r.addProperty("rule_flag", flags.getOrDefault("rule/" + me, 0));
			return r;
		case "user/update_message_rule":
			flags.put("rule/" + me, number(q, "type", 0));
			return r;
		// ---- catalogue ----
		case "music/query_list":
		case "activity_module/query_activity_restrict_songs": {
			JsonObject mf = q.has("media_format") && q.get("media_format").isJsonObject() ? q.getAsJsonObject("media_format") : new JsonObject();
			String format = text(mf, "format"), topic = text(q, "topic_code"), key = text(q, "spell_key").toLowerCase();
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement e : seed.getAsJsonArray("songs")) {
				JsonObject x = e.getAsJsonObject();
				if ((format.isEmpty() || format.equals(text(x, "format"))) && (topic.isEmpty() || x.getAsJsonArray("topics").contains(new JsonPrimitive(topic)))
						&& (key.isEmpty() || text(x, "spell").startsWith(key) || text(x, "m_media_name").toLowerCase().contains(key))) {
					list.add(song(x));
				}
			}
			for (JsonElement t : seed.getAsJsonArray("topics")) {
				if (text(t.getAsJsonObject(), "m_topic_code").equals(topic)) {
					r.add("mTopicInfo", topicInfo(t.getAsJsonObject()));
				}
			}
			return paged(r, "m_song_list", list, q, 0);
		}
		case "music/query_list_from_id": {
			JsonObject x = find("songs", "m_media_code", text(q, "media_code"));
			if (x == null) {
				return object("result", 1);
			}
			r.add("m_song_info", song(x));
			return r;
		}
		case "music/search_singer": {
			String key = text(q, "spell_key").toLowerCase(), format = text(q, "format");
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement e : seed.getAsJsonArray("singers")) {
				JsonObject x = e.getAsJsonObject();
				if ((key.isEmpty() || text(x, "m_singer_spell").startsWith(key) || text(x, "m_singer_name").toLowerCase().contains(key)) && !songsOf(text(x, "m_singer_id"), format).isEmpty()) {
					list.add(singer(x));
				}
			}
			return paged(r, "m_singer_info_list", list, q, 0);
		}
		case "music/search_song": {
			String key = text(q, "spell_key").toLowerCase(), format = text(q, "format");
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement e : seed.getAsJsonArray("songs")) {
				JsonObject x = e.getAsJsonObject();
				String text = (text(x, "spell") + " " + text(x, "m_media_name") + " " + text(singerOf(x), "m_singer_name")).toLowerCase();
				if ((format.isEmpty() || format.equals(text(x, "format"))) && !key.isEmpty() && text.contains(key)) {
					list.add(song(x));
				}
			}
			return paged(r, "m_song_list", list, q, 0);
		}
		case "music/get_song_from_singer":
			return paged(r, "m_song_list", songsOf(text(q, "singer_id"), text(q, "format")), q, 0);
		case "music/query_all_topic": {
			JsonArray nodes = new JsonArray();
			Map<String, JsonObject> byClass = new HashMap<String, JsonObject>();
			for (JsonElement e : seed.getAsJsonArray("topics")) {
				JsonObject t = e.getAsJsonObject();
				JsonObject node = byClass.get(text(t, "class"));
				if (node == null) {
					node = object("m_topic_class", text(t, "class"), "m_topic_class_title", text(t, "class_title"), "m_topic_info_list", new JsonArray());
					byClass.put(text(t, "class"), node);
					nodes.add(node);
				}
				node.getAsJsonArray("m_topic_info_list").add(topicInfo(t));
			}
			r.add("m_topic_class_node_list", nodes);
			return r;
		}
		case "music/query_all_topic_song_code": {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("songs")) {
				JsonObject x = e.getAsJsonObject();
				for (JsonElement t : x.getAsJsonArray("topics")) {
					list.add(object("m_topic_code", t.getAsString(), "m_media_code", text(x, "m_media_code"), "m_media_name", text(x, "m_media_name"), "m_singer_name", text(singerOf(x), "m_singer_name")));
				}
			}
			r.add("m_lst_topic_media_code", list);
			return r;
		}
		case "music/query_all_song_by_spell":
		case "music/query_all_singer_by_spell": {
			boolean singers = path.contains("singer");
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray(singers ? "singers" : "songs")) {
				JsonObject x = e.getAsJsonObject();
				list.add(singers ? object("m_id", text(x, "m_singer_id"), "m_name", text(x, "m_singer_name"), "m_spell", text(x, "m_singer_spell"), "m_ex_spell", text(x, "m_singer_spell"), "m_is_singer", 1, "m_memo", text(x, "m_singer_desc"))
						: object("m_id", text(x, "m_media_code"), "m_name", text(x, "m_media_name"), "m_spell", text(x, "spell"), "m_ex_spell", text(x, "spell"), "m_is_singer", 0, "m_memo", text(singerOf(x), "m_singer_name")));
			}
			r.add("m_spell_brief_list", list);
			return r;
		}
		case "home/query_recommends_by_type": {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("topics")) {
				JsonObject t = e.getAsJsonObject();
				list.add(object("m_recommendType", 9, "m_info", object("m_topicCode", text(t, "m_topic_code")), "m_logo", url(text(t, "m_topic_picture"))));
			}
			r.add("m_recommendList", list);
			return r;
		}
		case "search/recommend_key": {
			int type = number(q, "search_type", 0);
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement e : seed.getAsJsonArray("search_keys")) {
				if (type == 0 || number(e.getAsJsonObject(), "mSearchType", 0) == type) {
					list.add(e);
				}
			}
			return paged(r, "mSearchInfos", list, q, 2);
		}
		case "search/add_search_log":
			// Each logged key becomes a hot key of its type.
			for (JsonElement e : q.has("search_log_list") ? q.getAsJsonArray("search_log_list") : new JsonArray()) {
				String key = text(e.getAsJsonObject(), "search_key");
				if (!key.isEmpty() && !seed.getAsJsonArray("search_keys").toString().contains("\"" + key + "\"")) {
					seed.getAsJsonArray("search_keys").add(object("mSearchContent", key, "mSearchType", number(e.getAsJsonObject(), "search_type", 0)));
				}
			}
			return r;
		// ---- works, comments, boards, home ----
		case "works/query_info": {
			JsonObject w = worksById(text(q, "works_id"));
			if (w == null) {
				// 201: no such work (deleted by its author)
				return object("result", 201);
			}
			r.add("m_works_info", worksInfo(w));
			return r;
		}
		case "works/listen": {
			JsonObject w = worksById(text(q, "works_id"));
			if (w != null) {
				w.addProperty("listen", number(w, "listen", 0) + 1);
			}
			return r;
		}
		case "request/multi": {
			JsonArray out = new JsonArray();
			JsonElement units = q.get("cmd_list");
			for (JsonElement e : units == null || !units.isJsonArray() ? new JsonArray() : units.getAsJsonArray()) {
				JsonObject unit = e.getAsJsonObject();
				String url = text(unit, "cmd_url");
				String sub = url.substring(url.indexOf("/mobile-kalaok-imusic/") + 22);
				JsonObject one = reply(sub, json(text(unit, "body")));
				out.add(object("cmd", number(unit, "cmd", 0), "cmdUrl", url, "body", (one == null ? object("result", 404) : one).toString()));
			}
			r.add("cmdList", out);
			return r;
		}
		case "works/encourage": {
			JsonObject w = worksById(text(q, "works_id"));
			int count = Math.max(1, number(q, "flower_count", 1));
			if (w == null || u == null) {
				return object("result", 1, "desc", "failed");
			}
			// A user has one free flower, then the flowers bought with K money.
			if (number(u, "flowers", 1) < count) {
				return object("result", 2, "desc", "No flowers left");
			}
			u.addProperty("flowers", number(u, "flowers", 1) - count);
			w.addProperty("flower", number(w, "flower", 0) + count);
			return object("result", 0, "desc", "Sent " + count + " flower(s)");
		}
		case "exchange/kb_exchange_flower": {
			int count = number(q, "flower_count", 0), money = u == null ? 0 : number(u, "money", 0);
			if (u == null || count <= 0 || count * 10 > money) {
				return object("result", 1, "m_keymoney", money);
			}
			u.addProperty("money", money - count * 10);
			u.addProperty("flowers", number(u, "flowers", 1) + count);
			return object("result", 0, "m_keymoney", money - count * 10);
		}
		case "activity_module/query_works_activity_info": {
			for (JsonElement a : seed.getAsJsonArray("activities")) {
				for (JsonElement z : a.getAsJsonObject().getAsJsonArray("zones")) {
					for (JsonElement en : z.getAsJsonObject().getAsJsonArray("entries")) {
						if (en.getAsJsonArray().get(0).getAsString().equals(text(q, "works_id"))) {
							JsonObject act = a.getAsJsonObject(), zone = z.getAsJsonObject();
							return object("result", 0, "activity_make", text(zone, "zone_make"), "activity_name", text(act, "act_name"), "activity_code", text(act, "act_code"),
									"zone_code", text(zone, "zone_code"), "works_id", number(q, "works_id", 0), "vote_count", votes(text(q, "works_id")));
						}
					}
				}
			}
			return object("result", 1);
		}
		case "works/query_user_work_by_song_code": {
			List<JsonObject> list = sorted(w -> text(w, "song").equals(text(q, "media_code")) && text(w, "user").equals(me), "mark");
			if (list.isEmpty()) {
				// none sung yet: no mWorksInfo (N_OhterSingAct reads a non-zero answer as a failed load)
				return r;
			}
			r.add("mWorksInfo", nworks(list.get(0), 1));
			return r;
		}
		case "works/query_works_by_song_code":
		case "works/query_user_works_rank": {
			String code = text(q, "media_code");
			List<JsonObject> list = sorted(w -> code.isEmpty() || text(w, "song").equals(code), code.isEmpty() || number(q, "order_type", 0) == 0 ? "flower" : "time");
			List<JsonElement> out = new ArrayList<JsonElement>();
			for (JsonObject w : list) {
				out.add(nworks(w, out.size() + 1));
			}
			return paged(r, "mWorksList", out, q, 2);
		}
		case "works/set_works_share":
		case "tip/tip_user_works": {
			// a report from a user's zone names no work (works_id 0)
			JsonObject w = worksById(text(q, "works_id"));
			if (u == null || w == null && !(path.startsWith("tip") && number(q, "works_id", 0) == 0)) {
				return object("result", 1);
			}
			if (w != null) {
				w.addProperty(path.startsWith("tip") ? "reports" : "shares", number(w, path.startsWith("tip") ? "reports" : "shares", 0) + 1);
			}
			return r;
		}
		case "works/comment": {
			if (worksById(text(q, "works_id")) == null || u == null || text(q, "content").isEmpty()) {
				return object("result", 1);
			}
			String id = "c" + (nextId++);
			comments.add(object("id", id, "works", text(q, "works_id"), "user", me, "text", text(q, "content"), "time", now()));
			return object("result", 0, "m_comment_id", id);
		}
		case "works/query_works_comment": {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonObject c : commentsOf(text(q, "works_id"))) {
				list.add(comment(c));
			}
			Collections.reverse(list);
			return paged(r, "m_comment_list", list, q, 0);
		}
		case "works/comment_reply": {
			JsonObject c = byId(comments, text(q, "comment_id"));
			if (c == null || u == null || text(q, "content").isEmpty()) {
				return object("result", 1);
			}
			String id = String.valueOf(nextId++);
			replies.add(object("id", id, "comment", text(q, "comment_id"), "user", me, "text", text(q, "content"), "time", now(), "target", text(q, "tag_name")));
			return object("result", 0, "m_reply_id", id);
		}
		case "works/query_comment_reply": {
			JsonObject c = byId(comments, text(q, "comment_id"));
			if (c == null) {
				return object("result", 1);
			}
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonObject x : replies) {
				if (text(x, "comment").equals(text(c, "id"))) {
					JsonObject a = user(text(x, "user"));
					list.add(object("m_reply_id", text(x, "id"), "m_reply_user_id", text(x, "user"), "m_reply_user_nick_name", text(a, "m_nick_name"), "m_time_stamp", text(x, "time"), "m_reply_text", text(x, "text"),
							"m_reply_user_logo", url(text(a, "m_logo")), "m_reply_user_sex", text(a, "m_sex"), "m_reply_target_nickname", text(x, "target")));
				}
			}
			r.add("m_comment_info", comment(c));
			return paged(r, "m_reply_list", list, q, 0);
		}
		case "works/query_board":
		case "works/search_works":
		case "works/query_works_by_type_code":
		case "works_special/list_special_works":
		case "works/query_star_day_works": {
			String board = text(q, "board_id"), key = text(q, "search_key").toLowerCase(), type = text(q, "type_code");
			JsonObject special = find("specials", "m_special_id", text(q, "special_id"));
			Predicate<JsonObject> keep = path.equals("works/search_works") ? w -> !key.isEmpty() && (text(w, "name").toLowerCase().contains(key) || text(user(text(w, "user")), "m_nick_name").toLowerCase().contains(key))
					: path.equals("works/query_works_by_type_code") ? w -> text(w, "type").equals(type)
					: path.startsWith("works_special") ? w -> special != null && special.getAsJsonArray("works").contains(w.get("id"))
					: w -> true;
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonObject w : sorted(keep, "new".equals(board) ? "time" : path.contains("star_day") ? "flower" : "listen")) {
				list.add(board(w, list.size() + 1));
			}
			if (path.contains("star_day")) {
				JsonObject star = seed.getAsJsonObject("star_activity").deepCopy();
				star.addProperty("star_activity_logo", url(text(star, "star_activity_logo")));
				star.addProperty("star_activity_rule_url", url(text(star, "star_activity_rule_url")));
				r.addProperty("query_type", text(q, "query_type"));
				r.add("star_activity_info", star);
				return paged(r, "board_list", list, q, 1);
			}
			return paged(r, "m_boardList", list, q, 1);
		}
		case "works/query_works_types":
			r.add("m_typeList", seed.get("works_types"));
			return r;
		case "works/query_board_top_logo_list": {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("board_logos")) {
				list.add(object("m_type", text(e.getAsJsonObject(), "m_type"), "m_logo", url(text(e.getAsJsonObject(), "m_logo"))));
			}
			r.add("m_boardList", list);
			return r;
		}
		case "home/query_home_recommend": {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("recommends")) {
				JsonObject x = e.getAsJsonObject(), info = x.has("m_info") ? x.getAsJsonObject("m_info").deepCopy() : new JsonObject();
				if (x.has("activity")) {
					info = popu(find("activities", "act_code", text(x, "activity")));
				} else if (x.has("works")) {
					JsonObject w = worksById(text(x, "works"));
					info = object("m_worksID", text(w, "id"), "m_userID", text(w, "user"), "m_mediaCode", text(w, "song"), "m_worksMediaUrl", mediaUrl(w), "m_isVideo", number(w, "video", 0), "m_remoteVideoUrl", videoUrl(w));
				}
				for (String k : new String[] {"m_mediaUrl", "m_specialLogo"}) {
					if (info.has(k)) {
						info.addProperty(k, url(text(info, k)));
					}
				}
				list.add(object("m_recommendType", number(x, "m_recommendType", 0), "m_info", info, "m_logo", url(text(x, "m_logo"))));
			}
			r.add("m_recommendList", list);
			return r;
		}
		case "works/list_works_special": {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("specials")) {
				JsonObject x = e.getAsJsonObject().deepCopy();
				x.remove("works");
				x.addProperty("m_special_logo", url(text(x, "m_special_logo")));
				list.add(x);
			}
			r.add("m_works_special", list);
			return r;
		}
		case "works/upload": {
			// A resumable upload (if_point 1) sends blocks; only the last one (if_finish 1) makes the work, which plays the bytes received
			// (a video work the video uploaded before under video_filename).
			receive(q);
			if (u == null) {
				return object("result", 1);
			}
			if (number(q, "if_point", 0) == 1 && number(q, "if_finish", 0) != 1) {
				return r;
			}
			String id = String.valueOf(nextId++), file = text(q, "works_path"), video = text(q, "video_filename");
			boolean isVideo = number(q, "is_video", 0) == 1 && uploaded.containsKey(video);
			byte[] media = uploaded.remove(isVideo ? video : file).toByteArray();
			JsonObject song = find("songs", "m_media_code", text(q, "mv_id"));
			works.add(object("id", id, "user", me, "song", text(q, "mv_id"), "name", text(q, "works_name").isEmpty() ? text(song, "m_media_name") : text(q, "works_name"), "time", now(),
					"listen", 0, "flower", 0, "mark", number(q, "mark", 0), "avg", number(q, "avg_mark", 0), "video", isVideo ? 1 : 0, "type", text(q, "works_type"),
					"media", StubServer.keep(media, (isVideo ? video : file).replaceAll(".*\\.", ""))));
			// entered in the contest zones chosen on the upload screen
			for (JsonElement e : q.has("activity_list") && q.get("activity_list").isJsonArray() ? q.getAsJsonArray("activity_list") : new JsonArray()) {
				JsonObject zone = zone(find("activities", "act_code", text(e.getAsJsonObject(), "activity_code")), text(e.getAsJsonObject(), "zone_code"));
				if (zone != null) {
					zone.getAsJsonArray("entries").add(arr(new JsonPrimitive(id), new JsonPrimitive(text(e.getAsJsonObject(), "group_code"))));
				}
			}
			return object("result", 0, "m_works_id", id);
		}
		case "works/point_upload_works":
			return object("result", 0, "mFilePath", text(q, "works_path"), "mFileLength", receive(q));
		case "works/query_file_length":
			return object("result", 0, "file_length", uploaded.containsKey(text(q, "file_path")) ? uploaded.get(text(q, "file_path")).size() : 0);
		// ---- ring-back tones: a paid service, so only phones a test put in crbtPhones count as subscribed ----
		case "diy/is_crbt_user":
		case "diy/diy_open":
			return object("result", crbtPhones.contains(text(q, "phone")) ? 0 : 1);
		case "diy/query_diy_business":
			// the app reads the DIY business's state from result
			return object("result", crbtPhones.contains(text(q, "phone")) ? 0 : 1, "crbtResult", crbtPhones.contains(text(q, "phone")) ? 0 : 1);
		case "diy/send_subscribe_sms":
			crbtCodes.put(text(q, "phone"), String.valueOf(100000 + new java.util.Random().nextInt(900000)));
			return r;
		case "diy/subscribe":
			// the code sent confirms, but only a phone a test made a subscriber is charged
			return object("result", crbtPhones.contains(text(q, "phone")) && text(q, "random_key").equals(crbtCodes.get(text(q, "phone"))) ? 0 : 1);
		case "diy/diy_upload":
			// a subscriber's ring-back clip
			return object("result", crbtPhones.contains(text(q, "phone")) && file() != null ? record() : 1);
		case "message/up_suggestion":
		case "report/page_access_info":
		case "report/site_click_info":
		case "tip/song_error_tip":
		case "activity_module/insert_activity_share":
			return object("result", record());
		// ---- campaigns ----
		case "activity_module/query_activity_list": {
			JsonArray list = new JsonArray();
			for (JsonElement a : seed.getAsJsonArray("activities")) {
				list.add(popu(a.getAsJsonObject()));
			}
			r.add("m_popularize_list", list);
			return r;
		}
		case "activity_module/query_activity_zone_list": {
			JsonObject act = find("activities", "act_code", text(q, "activity_code"));
			JsonArray list = new JsonArray();
			for (JsonElement z : act == null ? new JsonArray() : act.getAsJsonArray("zones")) {
				JsonObject zone = z.getAsJsonObject();
				list.add(object("zone_logo", url(text(zone, "zone_logo")), "activity_code", text(act, "act_code"), "activity_make", text(zone, "zone_make"), "zone_name", text(zone, "zone_name"),
						"zone_code", text(zone, "zone_code"), "group_code", text(zone, "group_code"), "make_desc", text(zone, "make_desc"), "group_count", zone.getAsJsonArray("groups").size(),
						"zone_url", url(text(act, "zone_url")), "board_order_type", text(act, "board_order_type"), "order_type", number(act, "order_type", 0)));
			}
			r.add("m_popularize_zoon_list", list);
			return r;
		}
		case "activity_module/query_activity_zone_works":
		case "activity_module/query_activity_teacher_remark": {
			JsonObject act = find("activities", "act_code", text(q, "activity_code")), zone = zone(act, text(q, "zone_code"));
			if (zone == null) {
				return object("result", 1);
			}
			String group = text(q, "group_code"), key = text(q, "condition").toLowerCase();
			int order = q.has("order_type") ? number(q, "order_type", 0) : number(act, "order_type", 0);
			List<JsonObject> entries = new ArrayList<JsonObject>();
			for (JsonElement en : zone.getAsJsonArray("entries")) {
				JsonObject w = worksById(en.getAsJsonArray().get(0).getAsString());
				if (w != null && (group.isEmpty() || group.equals("search") || group.equals(en.getAsJsonArray().get(1).getAsString()))
						&& (key.isEmpty() || (text(w, "name") + " " + text(user(text(w, "user")), "m_nick_name")).toLowerCase().contains(key))) {
					entries.add(w);
				}
			}
			// order_type as the campaign screens ask: 1 most votes, 2 fewest votes, 3 newest, 4 oldest; none keeps the zone's order.
			Comparator<JsonObject> byVotes = Comparator.comparingInt((JsonObject w) -> votes(text(w, "id"))), byTime = Comparator.comparing((JsonObject w) -> text(w, "time"));
			entries.sort(order == 1 ? byVotes.reversed() : order == 2 ? byVotes : order == 3 ? byTime.reversed() : order == 4 ? byTime : (a, b) -> 0);
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonObject w : entries) {
				{
					JsonObject a = user(text(w, "user"));
					list.add(object("works_id", number(w, "id", 0), "user_id", text(w, "user"), "m_isVideo", number(w, "video", 0), "logo", url(text(a, "m_logo")), "name", text(a, "m_nick_name"),
							"works_media_url", mediaUrl(w), "works_name", text(w, "name"), "vote_count", String.valueOf(votes(text(w, "id"))), "m_remoteVideoUrl", videoUrl(w), "media_code", text(w, "song")));
				}
			}
			JsonArray groups = new JsonArray();
			for (JsonElement g : zone.getAsJsonArray("groups")) {
				JsonElement orders = g.getAsJsonObject().get("orderItems");
				groups.add(object("group_code", text(g.getAsJsonObject(), "group_code"), "group_name", text(g.getAsJsonObject(), "group_name"), "orderItems", orders != null ? orders : new JsonArray()));
			}
			r.add("mZoonInfo", object("activity_code", text(act, "act_code"), "zone_code", text(zone, "zone_code"), "zone_name", text(zone, "zone_name"), "activity_make", text(zone, "zone_make"),
					"progress_desc", text(zone, "progress_desc"), "progress_url", url(text(act, "rule_url")), "activity_infos", text(zone, "make_desc"), "activity_agreement", "Be kind",
					"if_allow_attend_zone", 1, "rule_url", url(text(act, "rule_url")), "activity_name", text(act, "act_name")));
			JsonArray joined = new JsonArray();
			if (marks.contains("join/" + me + "/" + text(zone, "zone_code"))) {
				joined.add(object("zone_code", text(zone, "zone_code"), "zone_name", text(zone, "zone_name"), "activity_make", text(zone, "zone_make")));
			}
			r.add("mUserInfo", joined);
			r.addProperty("group_code", group);
			r.addProperty("board_order_type", text(act, "board_order_type"));
			r.addProperty("order_type", order);
			// The screens read 0 as allowed for upload, sign-up and vote.
			r.addProperty("if_allow_upload", 0);
			r.addProperty("if_allow_sing_up", 0);
			r.addProperty("if_allow_vote", 0);
			r.addProperty("if_user_have_logo", 0);
			r.addProperty("if_restrict_sctivity_song", number(act, "restrict_songs", 0));
			r.add("activity_make_groups", groups);
			if (path.endsWith("teacher_remark")) {
				r.addProperty("teacher_code", text(q, "teacher_code"));
				r.add("teacher_list", teachers(text(act, "act_code")));
				r.add("teacher_remark_list", new JsonArray());
			}
			return paged(r, "mWorksInfo", list, q, 1);
		}
		case "activity_module/vote":
		case "activity_module/teacher_remark_vote": {
			JsonObject w = worksById(text(q, "works_id"));
			if (w == null || u == null) {
				return object("result", 100);
			}
			if (text(w, "user").equals(me)) {
				return object("result", 3);
			}
			return object("result", marks.add("vote/" + me + "/" + text(w, "id")) ? 0 : 4);
		}
		case "activity_module/sing_up_activity":
			return object("result", marks.add("join/" + me + "/" + text(q, "zone_code")) ? 0 : 1);
		case "activity_module/activate_user":
			if (text(q, "value").isEmpty()) {
				return object("result", 1);
			}
			marks.add("active/" + me + "/" + text(q, "activity_code"));
			return r;
		case "activity_module/query_if_activate":
			return object("result", marks.contains("active/" + me + "/" + text(q, "activity_code")) ? 0 : 1);
		case "activity_module/query_user_activitys": {
			JsonArray acts = new JsonArray(), joins = new JsonArray();
			for (JsonElement a : seed.getAsJsonArray("activities")) {
				JsonObject act = a.getAsJsonObject();
				JsonArray zones = new JsonArray();
				for (JsonElement z : act.getAsJsonArray("zones")) {
					JsonObject zone = z.getAsJsonObject();
					JsonArray groups = new JsonArray();
					for (JsonElement g : zone.getAsJsonArray("groups")) {
						groups.add(object("group_code", text(g.getAsJsonObject(), "group_code"), "group_name", text(g.getAsJsonObject(), "group_name"), "orderItems", new JsonArray()));
					}
					zones.add(object("zone_code", text(zone, "zone_code"), "zone_name", text(zone, "zone_name"), "zone_share_info", text(act, "act_name"), "zone_make", text(zone, "zone_make"), "activity_make_groups", groups));
				}
				acts.add(object("activity_code", text(act, "act_code"), "activity_name", text(act, "act_name"), "activity_zone_list", zones));
				// the upload screen reads this list at the same index as user_all_activity_list
				JsonObject first = zones.get(0).getAsJsonObject();
				joins.add(object("activity_code", text(act, "act_code"), "activity_name", text(act, "act_name"), "activity_make", text(first, "zone_make"), "zone_code", text(first, "zone_code"),
						"group_code", "", "share_info", "demo1 sang demo2 for " + text(act, "act_name")));
			}
			r.addProperty("share_info", "I joined a contest");
			r.add("user_all_activity_list", acts);
			r.add("user_activity_list", joins);
			return r;
		}
		case "activity_module/query_activity_make_if_start": {
			JsonArray list = new JsonArray();
			JsonElement makes = q.get("activity_make_list");
			for (JsonElement m : makes == null || !makes.isJsonArray() ? new JsonArray() : makes.getAsJsonArray()) {
				list.add(object("activity_make", m.getAsString(), "if_start", 0));
			}
			r.add("if_start_results", list);
			return r;
		}
		case "activity_module/query_star_list":
			r.add("teacher_list", teachers(text(q, "activity_code")));
			return r;
		case "activity_module/query_activity_elements": {
			JsonArray elements = new JsonArray(), recommend = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("elements")) {
				if (text(e.getAsJsonObject(), "activity").equals(text(q, "activity_code"))) {
					elements.add(e.deepCopy());
					elements.get(elements.size() - 1).getAsJsonObject().remove("activity");
				}
			}
			for (JsonElement e : elements) {
				for (JsonElement x : e.getAsJsonObject().getAsJsonArray("elements")) {
					if (text(x.getAsJsonObject(), "element_value").startsWith("files/")) {
						x.getAsJsonObject().addProperty("element_value", url(text(x.getAsJsonObject(), "element_value")));
					}
				}
			}
			for (JsonObject w : sorted(w -> true, "flower")) {
				recommend.add(worksInfo(w));
			}
			r.add("elements_list", elements);
			r.add("recommend_works_list", recommend);
			return r;
		}
		case "system/province_city_restrict": {
			// condition is "activity:zone"
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("provinces")) {
				JsonObject p = e.getAsJsonObject();
				if (p.getAsJsonArray("activities").contains(new JsonPrimitive(text(q, "condition").split(":")[0]))) {
					list.add(object("province", object("provinceCode", text(p, "provinceCode"), "provinceName", text(p, "provinceName")), "citys", p.get("citys")));
				}
			}
			r.add("provinceAreas", list);
			return r;
		}
		// ---- children's MV (ack host) and singer votes (vote host) ----
		case "/ack/player_info":
		case "/ack/query_player_info":
		case "/vote-system/player/info": {
			String key = text(q, "condition").toLowerCase();
			List<JsonObject> all = new ArrayList<JsonObject>(children);
			all.sort(Comparator.comparingInt((JsonObject x) -> -number(x, "voteNum", 0)));
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonObject x : all) {
				JsonObject c = x.deepCopy();
				c.addProperty("rank", all.indexOf(x) + 1);
				c.addProperty("playerPicture", url(text(x, "playerPicture")));
				c.addProperty("mvUrl", url(text(x, "mvUrl")));
				if (key.isEmpty() || (text(x, "playerName") + " " + text(x, "playerDesc") + " " + text(x, "phoneId")).toLowerCase().contains(key)) {
					list.add(c);
				}
			}
			return paged(r, "player_info", list, q, 1);
		}
		case "/ack/player_vote":
		case "/vote-system/player/vote": {
			JsonObject x = byKey(children, "phoneId", text(q, "phone_id"));
			if (x == null || me.isEmpty()) {
				return object("result", 1);
			}
			if (!marks.add("mvvote/" + me + "/" + text(q, "phone_id"))) {
				return object("result", 2);
			}
			x.addProperty("voteNum", number(x, "voteNum", 0) + 1);
			return r;
		}
		case "/ack/insert_user_phone":
			marks.add("phone/" + me);
			return object("result", text(q, "phone").isEmpty() ? 1 : 0);
		case "/ack/query_user_phone":
			return object("result", marks.contains("phone/" + me) ? 0 : 1);
		default:
			System.err.println("karaoke stand-in: no path " + path);
			return null;
		}
	}

	// ---- accounts ----

	private static JsonObject login(JsonObject q) {
		String type = text(q, "type"), id = text(q, "user_id"), name = text(q, "user_name"), pwd = text(q, "user_pwd");
		for (JsonObject x : users) {
			if ("user_name".equals(type) || type.isEmpty()) {
				if (!name.isEmpty() && name.equals(text(x, "m_user_name")) && pwd.equals(text(x, "m_user_pwd"))) {
					return x;
				}
			} else if (hasAccount(x, type, id) || hasAccount(x, type, name)) {
				return x;
			}
		}
		return null;
	}

	/** Whether x has signed up with this account type and id; a phone account also matches the user's telephone. */
	private static boolean hasAccount(JsonObject x, String type, String uid) {
		if (uid.isEmpty()) {
			return false;
		}
		if ("phone_number".equals(type) && uid.equals(text(x, "m_telephone"))) {
			return true;
		}
		for (JsonElement a : x.getAsJsonArray("accounts")) {
			if (type.equals(text(a.getAsJsonObject(), "type")) && uid.equals(text(a.getAsJsonObject(), "uid"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject newUser(String name, String pwd) {
		String id = String.valueOf(nextId++);
		name = name == null || name.isEmpty() ? "user" + id : name;
		JsonObject x = object("m_user_id", id, "m_user_name", name, "m_user_pwd", pwd == null ? md5("pw" + id) : pwd, "m_nick_name", name, "m_sex", "m", "m_logo", "gray.png",
				"m_local_city", "", "m_sign_text", "", "m_birth_date", "", "m_telephone", "", "exp", 0, "money", 10, "grade", "Newcomer", "accounts", new JsonArray());
		users.add(x);
		return x;
	}

	private static JsonObject userInfo(JsonObject x) {
		JsonObject i = new JsonObject();
		for (String k : x.keySet()) {
			if (k.startsWith("m_")) {
				i.add(k, x.get(k));
			}
		}
		i.addProperty("m_logo", url(text(x, "m_logo")));
		i.addProperty("space_background", text(x, "space_background").isEmpty() ? "" : url(text(x, "space_background")));
		i.addProperty("m_isBinding", x.getAsJsonArray("accounts").size() > 0 || !text(x, "m_telephone").isEmpty() ? 1 : 0);
		i.addProperty("m_isVisitor", number(x, "visitor", 0));
		return i;
	}

	private static JsonObject player(JsonObject x) {
		String id = text(x, "m_user_id");
		int follow = 0, fans = 0, listen = 0, flower = 0, count = 0, photos = 0;
		for (String f : follows) {
			follow += f.startsWith(id + ">") ? 1 : 0;
			fans += f.endsWith(">" + id) ? 1 : 0;
		}
		for (JsonObject w : works) {
			if (text(w, "user").equals(id)) {
				count++;
				listen += number(w, "listen", 0);
				flower += number(w, "flower", 0);
			}
		}
		for (JsonObject p : pictures) {
			photos += text(p, "user").equals(id) ? 1 : 0;
		}
		return object("m_user_id", id, "m_exp_val", number(x, "exp", 0), "m_k_money", number(x, "money", 0), "m_grade_name", text(x, "grade"), "m_follow_count", follow, "m_fans_count", fans,
				"m_my_achieve_count", count > 0 ? 1 : 0, "m_my_works_count", count, "m_listen_count", listen, "m_ranking", rank(id), "m_flower_count", flower, "m_photo_count", photos);
	}

	/** 1 + the number of users with more flowers. */
	private static int rank(String id) {
		Map<String, Integer> flowers = new HashMap<String, Integer>();
		for (JsonObject w : works) {
			flowers.merge(text(w, "user"), number(w, "flower", 0), Integer::sum);
		}
		int mine = flowers.getOrDefault(id, 0), rank = 1;
		for (JsonObject x : users) {
			rank += flowers.getOrDefault(text(x, "m_user_id"), 0) > mine ? 1 : 0;
		}
		return rank;
	}

	private static List<JsonObject> notices(String me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("notices")) {
			if (!marks.contains("notice/" + me + "/" + text(e.getAsJsonObject(), "info_code"))) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	// ---- works and songs ----

	private static List<JsonObject> sorted(Predicate<JsonObject> keep, String by) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : works) {
			if (keep.test(w)) {
				list.add(w);
			}
		}
		list.sort("time".equals(by) ? Comparator.comparing((JsonObject w) -> text(w, "time")).reversed() : Comparator.comparingInt((JsonObject w) -> -number(w, by, 0)));
		return list;
	}

	private static JsonObject worksInfo(JsonObject w) {
		JsonObject a = user(text(w, "user"));
		return object("m_works_id", text(w, "id"), "m_works_name", text(w, "name"), "m_isVideo", number(w, "video", 0), "m_works_media_url", mediaUrl(w), "m_remoteVideoUrl", videoUrl(w),
				"m_time_stamp", text(w, "time"), "is_open", 1, "m_media_code", text(w, "song"), "m_user_nick_name", text(a, "m_nick_name"), "m_user_id", text(w, "user"), "m_author_logo", url(text(a, "m_logo")),
				"m_listen_count", number(w, "listen", 0), "m_comment_count", commentsOf(text(w, "id")).size(), "m_defeat", number(w, "mark", 0) + "%", "m_averMark", number(w, "avg", 0), "m_mark", number(w, "mark", 0),
				"m_list_encourage", arr(object("encourage_type", 1, "encourage_count", number(w, "flower", 0))));
	}

	private static JsonObject detail(JsonObject w) {
		JsonArray list = new JsonArray();
		for (JsonObject c : commentsOf(text(w, "id"))) {
			list.add(comment(c));
		}
		return object("m_works_info", worksInfo(w), "m_list_comment_info", list);
	}

	private static JsonObject board(JsonObject w, int rank) {
		JsonObject a = user(text(w, "user"));
		return object("time_stamp", text(w, "time"), "rank_no", rank, "m_worksUrl", mediaUrl(w), "m_remoteVideoUrl", videoUrl(w), "m_isVideo", number(w, "video", 0), "m_mediaCode", text(w, "song"),
				"m_songname", text(w, "name"), "m_workId", text(w, "id"), "m_listenCount", number(w, "listen", 0), "m_flowerCount", number(w, "flower", 0), "m_authorNickname", text(a, "m_nick_name"),
				"m_authorLogo", url(text(a, "m_logo")), "m_authorId", text(w, "user"), "m_authorSex", text(a, "m_sex"));
	}

	private static JsonObject nworks(JsonObject w, int rank) {
		JsonObject a = user(text(w, "user"));
		return object("mUserID", text(w, "user"), "mNickname", text(a, "m_nick_name"), "mGradeName", text(a, "grade"), "mWorksID", text(w, "id"), "mWorksName", text(w, "name"), "mTimeStamp", text(w, "time"),
				"mSex", text(a, "m_sex"), "mMediaCode", text(w, "song"), "mMediaUrl", mediaUrl(w), "mAuthorLogo", url(text(a, "m_logo")), "mWorksDesc", text(w, "name"), "mMark", number(w, "mark", 0),
				"mAvgMark", number(w, "avg", 0), "mFlowerCount", number(w, "flower", 0), "mCommentCount", commentsOf(text(w, "id")).size(), "mListenCount", number(w, "listen", 0), "mIsOpen", 1,
				"rankno", rank, "if_mv", number(w, "video", 0), "works_mv_url", videoUrl(w), "mDefeatPercent", number(w, "mark", 0) + "%");
	}

	/** The work's own file: a seed file, or the bytes its author uploaded. */
	private static String mediaUrl(JsonObject w) {
		return url(text(w, "media"));
	}

	private static String videoUrl(JsonObject w) {
		return number(w, "video", 0) == 1 ? mediaUrl(w) : "";
	}

	private static List<JsonObject> commentsOf(String worksID) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			if (text(c, "works").equals(worksID)) {
				list.add(c);
			}
		}
		return list;
	}

	private static JsonObject comment(JsonObject c) {
		JsonObject a = user(text(c, "user"));
		int count = 0;
		for (JsonObject x : replies) {
			count += text(x, "comment").equals(text(c, "id")) ? 1 : 0;
		}
		return object("m_comment_id", text(c, "id"), "m_comment_user_id", text(c, "user"), "m_comment_user_nick_name", text(a, "m_nick_name"), "m_comment_user_sex", text(a, "m_sex"),
				"m_comment_user_logo", url(text(a, "m_logo")), "m_comment_text", text(c, "text"), "m_time_stamp", text(c, "time"), "m_reply_count", count);
	}

	private static JsonObject song(JsonObject x) {
		JsonObject singer = singerOf(x);
		String media = url("mv".equals(text(x, "format")) ? "sample.mp4" : "song.mp3");
		return object("m_media_code", text(x, "m_media_code"), "m_media_name", text(x, "m_media_name"), "m_singer_name", text(singer, "m_singer_name"), "m_song_thumb_url", url(text(singer, "m_singer_picture")),
				"m_song_word_url", url("song.ksc"), "m_fee_value", 0, "m_single_media_url", media, "m_stero_media_url", media, "m_status", 0);
	}

	private static JsonObject singerOf(JsonObject song) {
		return find("singers", "m_singer_id", text(song, "singer"));
	}

	private static JsonObject singer(JsonObject x) {
		JsonObject c = x.deepCopy();
		c.addProperty("m_singer_picture", url(text(x, "m_singer_picture")));
		return c;
	}

	private static List<JsonElement> songsOf(String singerID, String format) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement e : seed.getAsJsonArray("songs")) {
			JsonObject x = e.getAsJsonObject();
			if (text(x, "singer").equals(singerID) && (format.isEmpty() || format.equals(text(x, "format")))) {
				list.add(song(x));
			}
		}
		return list;
	}

	private static JsonObject topicInfo(JsonObject t) {
		return object("m_topic_code", text(t, "m_topic_code"), "m_topic_name", text(t, "m_topic_name"), "m_topic_picture", url(text(t, "m_topic_picture")), "m_topic_desc", text(t, "m_topic_desc"),
				"m_topic_detail", text(t, "m_topic_desc"));
	}

	// ---- campaigns ----

	private static JsonObject popu(JsonObject act) {
		JsonObject p = new JsonObject(), zone = act.getAsJsonArray("zones").get(0).getAsJsonObject();
		for (String k : act.keySet()) {
			if (!k.equals("zones")) {
				p.add(k, act.get(k));
			}
		}
		for (String k : new String[] {"act_logo", "main_view_logo", "rule_url", "zone_url"}) {
			p.addProperty(k, url(text(act, k)));
		}
		p.addProperty("zone_code", text(zone, "zone_code"));
		p.addProperty("zone_make", text(zone, "zone_make"));
		p.addProperty("zone_count", act.getAsJsonArray("zones").size());
		p.addProperty("group_code", text(zone, "group_code"));
		p.addProperty("group_count", zone.getAsJsonArray("groups").size());
		return p;
	}

	private static JsonObject zone(JsonObject act, String code) {
		for (JsonElement z : act == null ? new JsonArray() : act.getAsJsonArray("zones")) {
			if (code.isEmpty() || text(z.getAsJsonObject(), "zone_code").equals(code)) {
				return z.getAsJsonObject();
			}
		}
		return null;
	}

	/** Adds the file bytes of the request being answered to what works_path holds; returns the total. */
	private static long receive(JsonObject q) {
		StubServer.Request req = StubServer.current();
		java.io.ByteArrayOutputStream got = uploaded.computeIfAbsent(text(q, "works_path"), k -> new java.io.ByteArrayOutputStream());
		for (byte[] b : req == null ? new ArrayList<byte[]>() : req.files.values()) {
			got.writeBytes(b);
		}
		return got.size();
	}

	/** The first file of the request being answered, or null. */
	private static byte[] file() {
		StubServer.Request req = StubServer.current();
		return req == null || req.files.isEmpty() ? null : req.files.values().iterator().next();
	}

	/** A file's type by its first bytes: a WAV, PNG or JPEG picture, else MP3. */
	private static String type(byte[] f) {
		return f.length < 4 ? "mp3" : f[0] == 'R' && f[1] == 'I' && f[2] == 'F' && f[3] == 'F' ? "wav" : (f[0] & 0xFF) == 0x89 ? "png" : (f[0] & 0xFF) == 0xFF && (f[1] & 0xFF) == 0xD8 ? "jpg" : "mp3";
	}

	/** For a path that only takes something in: keeps the file the request carried, if any (the request itself stays in the server's log); returns 0. */
	private static int record() {
		byte[] f = file();
		if (f != null) {
			StubServer.keep(f, type(f));
		}
		return 0;
	}

	private static int votes(String worksID) {
		int count = 0;
		for (String m : marks) {
			count += m.startsWith("vote/") && m.endsWith("/" + worksID) ? 1 : 0;
		}
		return count;
	}

	/** The teachers (stars) of an activity. */
	private static JsonArray teachers(String activity) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("teachers")) {
			if (!e.getAsJsonObject().getAsJsonArray("activities").contains(new JsonPrimitive(activity))) {
				continue;
			}
			JsonObject t = e.getAsJsonObject().deepCopy();
			t.remove("activities");
			t.addProperty("teacher_logo", url(text(t, "teacher_logo")));
			list.add(t);
		}
		return list;
	}

	// ---- helpers ----

	/** Pages list as the request asks (page_request{page_code,page_row} or flat page_code/page_row); style 0 m_page_response, 1 page_code/page_count, 2 pageCode/pageCount. */
	private static JsonObject paged(JsonObject r, String key, List<JsonElement> list, JsonObject q, int style) {
		JsonObject p = q.has("page_request") && q.get("page_request").isJsonObject() ? q.getAsJsonObject("page_request") : q;
		int row = number(p, "page_row", 20), code = Math.max(1, number(p, "page_code", 1));
		row = row <= 0 ? 20 : row;
		int count = Math.max(1, (list.size() + row - 1) / row);
		JsonArray page = new JsonArray();
		for (int i = (code - 1) * row; i < Math.min(list.size(), code * row); i++) {
			page.add(list.get(i));
		}
		r.add(key, page);
		if (style == 0) {
			r.add("m_page_response", object("m_page_code", code, "m_page_count", count));
		} else {
			r.addProperty(style == 1 ? "page_code" : "pageCode", code);
			r.addProperty(style == 1 ? "page_count" : "pageCount", count);
		}
		return r;
	}

	private static <T> List<JsonElement> map(List<T> list, java.util.function.Function<T, JsonElement> f) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (T t : list) {
			out.add(f.apply(t));
		}
		return out;
	}

	private static List<JsonObject> copy(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject().deepCopy());
		}
		return list;
	}

	private static JsonObject user(String id) {
		return byKey(users, "m_user_id", id);
	}

	private static JsonObject byName(String name) {
		return byKey(users, "m_user_name", name);
	}

	private static JsonObject worksById(String id) {
		return byId(works, id);
	}

	private static JsonObject byId(List<JsonObject> list, String id) {
		return byKey(list, "id", id);
	}

	private static JsonObject byKey(List<JsonObject> list, String key, String value) {
		for (JsonObject x : list) {
			if (!value.isEmpty() && value.equals(text(x, key))) {
				return x;
			}
		}
		return null;
	}

	private static JsonObject find(String seedList, String key, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(seedList)) {
			list.add(e.getAsJsonObject());
		}
		return byKey(list, key, value);
	}

	private static void setIfGiven(JsonObject x, String key, JsonObject q, String from) {
		if (x != null && q.has(from) && !q.get(from).isJsonNull()) {
			x.addProperty(key, text(q, from));
		}
	}

	/** A file name from the seed as a URL the static handler serves (files/ by default). */
	private static String url(String x) {
		return x.isEmpty() || x.startsWith("http") ? x : base + (x.contains("/") ? x : "files/" + x);
	}

	private static boolean newer(String latest, String have) {
		String[] a = latest.split("\\."), b = have.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int num(String x) {
		try {
			return Integer.parseInt(x.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(JsonObject x, String key) {
		JsonElement e = x == null ? null : x.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int number(JsonObject x, String key, int def) {
		try {
			return x.has(key) && !x.get(key).isJsonNull() ? (int) Double.parseDouble(text(x, key)) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static JsonArray arr(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	/** An object from key/value pairs (String, Number, Boolean or JsonElement values). */
	private static JsonObject object(Object... kv) {
		JsonObject x = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v instanceof JsonElement) {
				x.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				x.addProperty(k, (Number) v);
			} else if (v instanceof Boolean) {
				x.addProperty(k, (Boolean) v);
			} else if (v != null) {
				x.addProperty(k, v.toString());
			}
		}
		return x;
	}
}
