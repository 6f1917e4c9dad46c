/*
 * Converts chat messages between ChatMsgInfo objects and JSON strings. For image and voice, the
 * content field carries the file bytes in Base64: outgoing files are read and encoded, and
 * incoming content is decoded into a new file under the record directory, whose path then replaces
 * the content. fileDoc carries the extension that the receiver uses as the saved file's suffix.
 * Null input, empty input or malformed JSON gives null.
 */
package com.torrono.imusic.kalaok.xmpp;

import android.content.Context;
import android.util.Base64;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用 : 处理聊天数据单元与JSON的转化
 * */
public class ChatUnitJsonUtil {
	/**
	 * Sent as fileDoc; the receiving side puts a dot in front and uses it as the saved file's
	 * extension.
	 */
	private final static String CHAT_MESSAGE_TAIL = "text";
	private final static String CHAT_IMAGE_TAIL = "jpg";
	private final static String CHAT_VOICE_TAIL = "amr";

	public static ChatResponse getChatResponse(String jsonStr) {
		ChatResponse response = null;
		// optString returns empty strings for missing keys, so absent packetId or sendResult leave
		// 0, and an absent id sets an empty service id.
		if (jsonStr == null || "".equals(jsonStr)) {
			return response;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				response = new ChatResponse();
				String packId = json.optString("packetId");
				String serviceId = json.optString("id");
				String statusStr = json.optString("sendResult");
				if (packId != null && !"".equals(packId)) {
					response.setmPackageId(Long.parseLong(packId));
				}
				if (statusStr != null && !"".equals(statusStr)) {
					response.setmSendResult(Integer.parseInt(statusStr));
				}
				if (serviceId != null) {
					response.setmServiceId(serviceId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	public static ChatMsgInfo getChatUnitFromJsonString(String jsonStr) {
		ChatMsgInfo unit = null;
		if (jsonStr == null || "".equals(jsonStr)) {
			return unit;
		}

		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
			if (json != null) {
				unit = new ChatMsgInfo();
				String fromUsr = json.optString("fromUserId");
				String typeStr = json.optString("type");
				String contentStr = json.optString("content");
				String durationStr = json.optString("duration");
				String dateStr = json.optString("sendDatetime");
				// Always starts with a dot, e.g. fileDoc "amr" gives ".amr", while a missing
				// fileDoc gives just ".".
				String docStr = "." + json.optString("fileDoc");
				unit.setmUsrId(fromUsr);
				if (typeStr != null && !"".equals(typeStr)) {
					unit.setmContentType(Integer.parseInt(typeStr));
				}
				unit.setmMsgContent(contentStr);
				if (durationStr != null && !"".equals(durationStr)) {
					unit.setmMsgDuration(Integer.parseInt(durationStr));
				}
				unit.setmMsgDate(dateStr);
				unit.setmMsgType(1);

				int contentType = unit.getmContentType(); // 得到内容的类型
				String path = null;
				// Type 0 keeps its text. Types 2 and 1 are decoded to a file named by the MD5 of
				// the current time plus the sender id, and the content becomes that path.
				if (contentType != 0) {// 如果内容不是文本,那么有图片或语音
					if (contentType == 2) {// 处理图片
						path = ChatUnitJsonUtil.getChatLocalFileName(
								(System.currentTimeMillis() + unit.getmUsrId()), docStr);
						ChatUnitJsonUtil.saveFileFrombitString(
								unit.getmMsgContent(), path);
						unit.setmMsgContent(path);

					} else if (contentType == 1) { // 处理语音
						path = ChatUnitJsonUtil.getChatLocalFileName(
								(System.currentTimeMillis() + unit.getmUsrId()), docStr);
						ChatUnitJsonUtil.saveFileFrombitString(
								unit.getmMsgContent(), path);
						unit.setmMsgContent(path);
					}
				}
				if (unit != null) {
					// Content status 2 is set on every parsed message, whatever its type.
					unit.setmContentStatus(2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			unit = null;
		}
		return unit;
	}

	public static String getJsonStringFromChatUnit(Context context, ChatMsgInfo unit) {
		String result = null;
		if (unit == null) {
			return result;
		}
		int contentType = unit.getmContentType();
		JSONObject json = new JSONObject();
		try {
			json.put("packetId", new StringBuilder(String.valueOf(unit.getmMsgId())).toString());
			// The sender is always the logged-in user from Home, and the unit's own user id
			// becomes the recipient.
			json.put("fromUserId", Home.getInstance(context).getHomeModel().getUserId());
			json.put("toUserId", unit.getmUsrId());
			// Numbers are sent as strings, the form getChatUnitFromJsonString parses back with
			// Integer.parseInt.
			json.put("type", new StringBuilder(String.valueOf(contentType)).toString());
			json.put("duration", new StringBuilder(String.valueOf(unit.getmMsgDuration())).toString());
			json.put("sendDatetime", unit.getmMsgDate());

			// Content types other than 0, 1 and 2 produce JSON with no content or fileDoc.
			if (contentType == 0) {// 如果是文本消息
				json.put("content", unit.getmMsgContent());
				json.put("fileDoc", CHAT_MESSAGE_TAIL);
			} else if (contentType == 2) { // 如果是图片消息
				// Here the unit's content is a local file path; a missing or unreadable file makes
				// getBitStringFromFile return null.
				json.put("content", getBitStringFromFile(unit.getmMsgContent()));
				json.put("fileDoc", CHAT_IMAGE_TAIL);
			} else if (contentType == 1) { // 如果是语音消息
				json.put("content", getBitStringFromFile(unit.getmMsgContent()));
				json.put("fileDoc", CHAT_VOICE_TAIL);
			}
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private static String getBitStringFromFile(String filePath) {
		String result = null;
		if (filePath == null || "".equals(filePath)) {
			return result;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return result;
		}
		InputStream fileStream = null;
		try {
			fileStream = new FileInputStream(file);
			// The whole file is buffered in memory before encoding, so memory use grows with file
			// size.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len = -1;
			while ((len = fileStream.read(bytes)) != -1) {
				bos.write(bytes, 0, len);
			}
			bytes = bos.toByteArray();
			fileStream.close();
			bos.close();
			// Base64.DEFAULT adds line breaks, which Base64.decode with DEFAULT accepts on the
			// receiving side.
			bytes = Base64.encode(bytes, Base64.DEFAULT);
			result = new String(bytes);
		} catch (FileNotFoundException e) {
			result = null;
			e.printStackTrace();
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	private static boolean saveFileFrombitString(String bitString,
			String absPath) {
		boolean result = false;
		if (bitString == null || "".equals(bitString) || absPath == null
				|| "".equals(absPath) || "null".equalsIgnoreCase(absPath)) {
			return result;
		}
		byte[] bytes = Base64.decode(bitString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream fis = new ByteArrayInputStream(bytes);
		File file = new File(absPath);
		// Any file already at the path is replaced.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			int len = -1;
			while ((len = fis.read(buff)) != -1) {
				fos.write(buff, 0, len);
				fos.flush();
			}
			fis.close();
			fos.close();
			// True only after all bytes are written; I/O errors are logged and false is returned.
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getChatLocalFileName(String nameString,String format) {
		String result = null;
		// Rejecting separators in format keeps the result inside the record directory.
		if (nameString == null || format == null || format.indexOf('/') >= 0
				|| format.indexOf(File.separatorChar) >= 0) {
			return result;
		}
		String md5Name = CommonTools.md5(nameString);
		File file = new File(HomeConstant.getRecordDir());
		file.mkdirs();
		result = String.format("%s/%s", file.getPath(), md5Name);
		// The format is appended as it is, so callers supply the dot: ".jpg" gives
		// "<dir>/<md5>.jpg".
		result = result + format;
		return result;
	}
}
