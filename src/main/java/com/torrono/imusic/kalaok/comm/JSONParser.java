/*
 * Every entry point ends in parse. It checks the arguments, sends a List target to the teacher
 * list reader, and otherwise walks the target's public fields with fill, which converts each key's
 * value through value and recurses into nested objects and lists built by create. ChristmasInfo
 * targets get elements_map built after filling, while parseHomeSearch and parseChildMV prepare or
 * convert their targets around parse.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AdRecommendInfo;
import com.torrono.imusic.kalaok.model.ChildrenMVWorksInfo;
import com.torrono.imusic.kalaok.model.ChristmasElementList;
import com.torrono.imusic.kalaok.model.ChristmasInfo;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.HomeRecommendInfo;
import com.torrono.imusic.kalaok.model.Mp3RecommendInfo;
import com.torrono.imusic.kalaok.model.MvRecommendInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.RecommendInfo;
import com.torrono.imusic.kalaok.model.SpecialRecommendInfo;
import com.torrono.imusic.kalaok.model.UserRecommendInfo;
import com.torrono.imusic.kalaok.model.WorksRecommendInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the public fields of a reply object from the server's JSON text, by reflection (the wire
 * convention is described in controller.HomeInterface): a reply is one JSON object whose keys are
 * exactly the public field names of the reply class, recursively, lists as arrays, with an int
 * "result" that is 0 on success.
 * A parse returns 0 once the object is filled from a reply whose result is 0, 255 for any other
 * reply (the caller reads the reply's own result from the object), or -1 when the text is not a
 * JSON object.
 */
public class JSONParser {

	public static int parse(String content, Object obj) {
		return parse(content, obj, false);
	}

	/**
	 * With bNotNull a list or object field that the reply leaves out is set to an empty one, so the
	 * caller can walk it without a null check. Otherwise it keeps its value (null for a new object).
	 * A bare list target is the 218 reply (star list) and gets 255 when it failed or has no rows.
	 */
	public static int parse(String content, Object obj, boolean bNotNull) {
		if (content == null || obj == null) {
			return -1;
		}
		try {
			if (obj instanceof List) {
				// Rows are only appended; the given list is not cleared first.
				return parseStarList(new JSONObject(content), (List<Object>) obj);
			}
			JSONObject json = new JSONObject(content);
			// fill writes fields as it goes, so if it throws, the target keeps whatever was set
			// before the error while the caller gets -1.
			fill(json, obj, bNotNull);
			if (obj instanceof ChristmasInfo) {
				mapElements((ChristmasInfo) obj);
			}
			// A missing or non-numeric result counts as failure, because optInt then falls back to
			// 255.
			return json.optInt("result", 255) == 0 ? 0 : 255;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The search screen reuses one package for every search and page, so what an earlier answer
	 * held is cleared first; a reply without rows then leaves no stale rows behind.
	 */
	public static int parseHomeSearch(String content, QueryMainBoardListResponsePackage rsp) {
		if (rsp == null) {
			return -1;
		}
		rsp.result = 0;
		rsp.page_code = 0;
		rsp.page_count = 0;
		rsp.m_boardList = null;
		// After this reset, a reply without "result" leaves rsp.result at 0 even though the return
		// value is 255.
		return parse(content, rsp);
	}

	/**
	 * The ack server answers the children's MV list as QueryChildrenMV (player_info); the screen
	 * shows it through the campaign works list, so each player becomes a PopularizeWorksInfo.
	 */
	public static int parseChildMV(String content, QueryPopularizeHome rsp) {
		QueryChildrenMV mv = new QueryChildrenMV();
		int error = parse(content, mv);
		// A failed parse (255 or -1) is returned unchanged and rsp is left untouched; a null rsp
		// gives -1 even after a good parse.
		if (error != 0 || rsp == null) {
			return error != 0 ? error : -1;
		}
		rsp.result = mv.result;
		rsp.page_code = mv.page_code;
		rsp.page_count = mv.page_count;
		// mWorksInfo is always a new list, empty when player_info is absent.
		rsp.mWorksInfo = new ArrayList<PopularizeWorksInfo>();
		if (mv.player_info != null) {
			for (ChildrenMVWorksInfo player : mv.player_info) {
				PopularizeWorksInfo info = new PopularizeWorksInfo();
				info.phone_id = player.phoneId;
				info.name = player.playerName;
				info.works_name = player.playerDesc;
				info.logo = player.playerPicture;
				// voteNum becomes text (12 gives "12"), and mvUrl fills both works_media_url and
				// m_remoteVideoUrl.
				info.vote_count = player.voteNum + "";
				info.works_media_url = player.mvUrl;
				info.m_remoteVideoUrl = player.mvUrl;
				info.m_isVideo = 1;
				rsp.mWorksInfo.add(info);
			}
		}
		return 0;
	}

	/** The postcard screen reads the elements by element_type. */
	private static void mapElements(ChristmasInfo info) {
		// The map is rebuilt on every parse and is never null; two lists with the same
		// element_type keep the later one.
		info.elements_map = new HashMap<String, ChristmasElementList>();
		if (info.elements_list != null) {
			for (ChristmasElementList list : info.elements_list) {
				info.elements_map.put(list.element_type, list);
			}
		}
	}

	private static int parseStarList(JSONObject json, List<Object> list) throws Exception {
		int result = json.optInt("result", 255);
		JSONArray array = json.optJSONArray("teacher_list");
		// A failed result, a missing teacher_list or an empty one gives 255 and adds nothing.
		if (result != 0 || array == null || array.length() == 0) {
			return 255;
		}
		for (int i = 0; i < array.length(); i++) {
			// A JSON null entry is added as null, because value returns the old value, null, for
			// it.
			list.add(value(array.get(i), FindSoundTeacherInfo.class, FindSoundTeacherInfo.class, null, false));
		}
		return 0;
	}

	private static void fill(JSONObject json, Object obj, boolean bNotNull) throws Exception {
		// getFields includes public fields declared in superclasses; static and final fields are
		// never written.
		for (Field field : obj.getClass().getFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
				continue;
			}
			Class<?> type = field.getType();
			Object v = json.opt(field.getName());
			if (v == null || v == JSONObject.NULL) {
				// Only a field that is still null is replaced: a List gets a new ArrayList and a
				// com.torrono. class a new instance from create, while String and number fields
				// keep their value.
				if (bNotNull && field.get(obj) == null && (List.class.isAssignableFrom(type) || type.getName().startsWith("com.torrono."))) {
					field.set(obj, List.class.isAssignableFrom(type) ? new ArrayList<Object>() : create(type));
				}
				continue;
			}
			// HomeRecommendInfo.m_info is declared as the base class; m_recommendType picks the kind.
			if (obj instanceof HomeRecommendInfo && "m_info".equals(field.getName())) {
				// A missing m_recommendType reads as 0 and maps to RecommendInfo; 7, for example,
				// fills m_info as an MvRecommendInfo.
				type = recommendClass(json.optInt("m_recommendType"));
			}
			// The current value goes in as old, so a JSON value of a shape the field can't take
			// leaves the field unchanged.
			field.set(obj, value(v, type, field.getGenericType(), field.get(obj), bNotNull));
		}
	}

	private static Class<?> recommendClass(int type) {
		switch (type) {
		case 1: return AdRecommendInfo.class;
		case 2: return PopularizeInfo.class;
		case 4: return SpecialRecommendInfo.class;
		case 5: return UserRecommendInfo.class;
		case 6: return WorksRecommendInfo.class;
		case 7: return MvRecommendInfo.class;
		case 9: return Mp3RecommendInfo.class;
		default: return RecommendInfo.class;
		}
	}

	/** One JSON value as the given type; a JSON text field takes any value as its text. */
	private static Object value(Object v, Class<?> type, Type generic, Object old, boolean bNotNull) throws Exception {
		if (type == String.class) {
			// Any JSON value fits a String field: 12 becomes "12", and an object becomes its JSON
			// text.
			return v.toString();
		}
		if (type == int.class || type == Integer.class) {
			// Text is parsed as a double and truncated, so "3.7" gives 3; text that is not a
			// number throws, and parse returns -1.
			return v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(v.toString().trim());
		}
		if (type == long.class || type == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(v.toString().trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			// Text counts as true only when it is "true" or "1"; the number 1 is also true through
			// its text, while 1.5 is not.
			return v instanceof Boolean ? v : "true".equals(v.toString()) || "1".equals(v.toString());
		}
		if (List.class.isAssignableFrom(type) && v instanceof JSONArray) {
			// A raw List field gets String elements. For List<List<T>> the inner raw class is used
			// and its generic type passed down, so nested lists are filled recursively.
			Type elem = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
			Class<?> elemClass = elem instanceof Class ? (Class<?>) elem : (Class<?>) ((ParameterizedType) elem).getRawType();
			JSONArray array = (JSONArray) v;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				// JSON null entries stay null, so positions are kept.
				list.add(item == JSONObject.NULL ? null : value(item, elemClass, elem, null, bNotNull));
			}
			return list;
		}
		if (v instanceof JSONObject && !Map.class.isAssignableFrom(type) && !type.isPrimitive()) {
			// A nested object is always a fresh instance; it is never merged into the field's old
			// one.
			Object obj = create(type);
			fill((JSONObject) v, obj, bNotNull);
			return obj;
		}
		// A value of another shape (e.g. a map field) leaves the field as it was.
		return old;
	}

	private static Object create(Class<?> type) throws Exception {
		// An inner class needs its enclosing instance, which is built the same way first. Every
		// class used needs a no-argument constructor of any access, or parse returns -1.
		if (type.isMemberClass() && !Modifier.isStatic(type.getModifiers())) {
			// an inner class (UploadGroupInfo.GroupOrder) is made with an enclosing instance
			Constructor<?> c = type.getDeclaredConstructor(type.getEnclosingClass());
			c.setAccessible(true);
			return c.newInstance(create(type.getEnclosingClass()));
		}
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}
}
