/*
 * Each public method turns its arguments into one JSONObject, through body from name/value pairs
 * or through wire from a request package, and hands it to post. post sends the JSON text to the
 * URL of the command on a LightHttp2. Uploads build the same JSON but send it through upload as
 * the "data" part of a multipart post on HttpComm, with the file attached. The unit methods build
 * the same bodies without sending them, for a batched appMultCmd. m_lightHttp carries every post
 * that isn't given its own LightHttp2, and the two stop methods reach only the two connections
 * held here.
 */
package com.torrono.imusic.kalaok.controller;

import android.content.Context;
import android.os.Looper;

import com.torrono.imusic.kalaok.comm.AppMultCmdRequestPackage;
import com.torrono.imusic.kalaok.comm.FindSoundStartedRequest;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.LightHttp2;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QuerySingerListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListFromTypeRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.model.AppMultMessageUnit;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.PopularizeUserJoinInfo;
import com.torrono.imusic.kalaok.model.StatisticsActionInfo;
import com.torrono.imusic.kalaok.model.StatisticsPageInfo;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds every karaoke request and posts it under its command number (KalaOKProtocol.getCommandURL):
 * JSON bodies through LightHttp2 (the reply reaches the OnHttpResponseListener with that number as
 * "what"), uploads as multipart through HttpComm with the JSON in the "data" part.
 * Wire convention (comm.JSONParser reads the replies):
 * - a request is one JSON object, keys snake_case with any "m_" (or "m" before a capital) prefix stripped,
 *   named as the code's own bodies and KalaOKProtocol.FIELD_* (user_id, user_name, user_pwd, type, ...);
 *   request packages (PageRequest, Query*RequestPackage, PopularizeRequest, ...) go by their field names
 *   converted the same way, nested objects nested;
 * - a reply is one JSON object whose keys are exactly the public field names of the reply class, recursively.
 */
public class HomeInterface {

	/**
	 * Shared by every JSON post that isn't handed its own LightHttp2, so stopLightConect reaches
	 * all of them at once.
	 */
	private LightHttp2 m_lightHttp = new LightHttp2();
	private HttpComm m_httpComm;

	/**
	 * When built on a thread without a Looper, m_httpComm stays null until the first upload builds
	 * it with that call's Context, and stopConnect skips it until then.
	 */
	public HomeInterface(Context context) {
		// HttpComm delivers on the Looper of the thread that builds it.
		if (Looper.myLooper() != null) {
			m_httpComm = new HttpComm(context);
		}
	}

	// ---- 账号 ----
	public void userNameLogon(Context ctx, String type, String userID, String userName, String pwd, String versionCode, String province, OnHttpResponseListener l) {
		// The first four keys come from KalaOKProtocol.FIELD_*; each null argument leaves its key
		// out, so a null province sends no "province".
		post(KalaOKProtocol.CMD_USERNAME_LOGON, body(KalaOKProtocol.FIELD_TYPE, type, KalaOKProtocol.FIELD_USER_ID, userID, KalaOKProtocol.FIELD_USER_NAME, userName, KalaOKProtocol.FIELD_USER_PWD, pwd, "version_code", versionCode, "province", province), l);
	}

	public void registeWeiboUser(Context ctx, String type, String uid, String userID, String userName, String platform, String storeCode, String versionCode, String province, String devID, OnHttpResponseListener l) {
		// All values are text; the uid and user fields come on top of the platform, store, version
		// and device fields that registeVisitor sends.
		post(KalaOKProtocol.CMD_REGISTE_WEIBO, body("type", type, "uid", uid, "user_id", userID, "user_name", userName, "platform", platform, "store_code", storeCode, "version_code", versionCode, "province", province, "dev_id", devID), l);
	}

	public void registeVisitor(Context ctx, String platform, String storeCode, String versionCode, String devID, OnHttpResponseListener l) {
		// Only the platform, store, version and device are sent, with no user fields.
		post(KalaOKProtocol.CMD_REGISTE_VISITOR, body("platform", platform, "store_code", storeCode, "version_code", versionCode, "dev_id", devID), l);
	}

	public void registAckUser(Context ctx, String platform, String storeCode, String versionCode, String devID, String province, String userName, String pwd, String question, String answer, OnHttpResponseListener l) {
		// The security question and answer travel with the name and password, all as text.
		post(KalaOKProtocol.CMD_REGIST_ACK_USER, body("platform", platform, "store_code", storeCode, "version_code", versionCode, "dev_id", devID, "province", province, "user_name", userName, "user_pwd", pwd, "question", question, "answer", answer), l);
	}

	public void editUsernameAndPassword(Context ctx, String userID, String userName, String pwd, String question, String answer, int type, OnHttpResponseListener l) {
		// type is an int here, so it goes as a JSON number, unlike the text type in userNameLogon.
		post(KalaOKProtocol.CMD_EDIT_USERNAME_PASSWORD, body("user_id", userID, "user_name", userName, "user_pwd", pwd, "question", question, "answer", answer, "type", type), l);
	}

	public void queryQuestionAndAnswer(Context ctx, String userName, OnHttpResponseListener l) {
		// The lookup key is user_name alone.
		post(KalaOKProtocol.CMD_QUERY_QUESTION_ANSWER, body("user_name", userName), l);
	}

	public void sendVirifyCode(Context ctx, String phone, int type, OnHttpResponseListener l) {
		// type goes as a JSON number and phone as text.
		post(KalaOKProtocol.CMD_SEND_VERIFY_CODE, body("phone", phone, "type", type), l);
	}

	public void checkVirifyCode(Context ctx, String phone, String code, OnHttpResponseListener l) {
		// The code goes under "verify_code", not "code".
		post(KalaOKProtocol.CMD_CHECK_VERIFY_CODE, body("phone", phone, "verify_code", code), l);
	}

	public void findPhoneFromImsi(Context ctx, String imsi, OnHttpResponseListener l) {
		// Only imsi is sent.
		post(KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI, body("imsi", imsi), l);
	}

	public void queryBoundList(Context ctx, String userID, String userName, OnHttpResponseListener l) {
		// The body holds both user_id and user_name; a null one simply leaves its key out.
		post(KalaOKProtocol.CMD_QUERY_BOUND_LIST, body("user_id", userID, "user_name", userName), l);
	}

	public void removeUserBind(Context ctx, String userName, String type, OnHttpResponseListener l) {
		// Unlike bindAccount, this sends no uid or password.
		post(KalaOKProtocol.CMD_USER_REMOVE_BIND, body("user_name", userName, "type", type), l);
	}

	public void bindAccount(Context ctx, String uid, String pwd, String type, String userName, OnHttpResponseListener l) {
		// The password goes under "user_pwd", as in the registration calls.
		post(KalaOKProtocol.CMD_BIND_ACCOUNT, body("uid", uid, "user_pwd", pwd, "type", type, "user_name", userName), l);
	}

	public void editUserProvince(Context ctx, String userID, String province, OnHttpResponseListener l) {
		// province is sent as text, as in userNameLogon.
		post(KalaOKProtocol.CMD_EDIT_USER_PROVINCE, body("user_id", userID, "province", province), l);
	}

	public void queryParamterValue(Context ctx, String key, OnHttpResponseListener l) {
		// A single "key" names the parameter asked for.
		post(KalaOKProtocol.CMD_QUERY_PARAMTER_VALUE, body("key", key), l);
	}

	public void getRemoteTime(Context ctx, String userID, OnHttpResponseListener l) {
		// The body is user_id only, like queryByUserID but with this command fixed.
		post(KalaOKProtocol.CMD_GET_REMOTE_TIME, body("user_id", userID), l);
	}

	public void queryVersion(Context ctx, String version, String storeCode, OnHttpResponseListener l) {
		// The version goes under "version_code", like in the other calls.
		post(KalaOKProtocol.CMD_UPDATE_VERSION, body("version_code", version, "store_code", storeCode), l);
	}

	public void upSuggestion(String userID, String version, String content, String osType, OnHttpResponseListener l) {
		// The text goes under "content" and the system under "os_type".
		post(KalaOKProtocol.CMD_MESSAGE_SUGGESTION, body("user_id", userID, "version_code", version, "content", content, "os_type", osType), l);
	}

	// ---- 用户空间、社交 ----
	public void queryUserInfo(Context ctx, String userID, OnHttpResponseListener l) {
		// The body is user_id only; getQueryUserInfoJson builds the same body for a batch.
		post(KalaOKProtocol.CMD_QUERY_USER_INFO, body("user_id", userID), l);
	}

	public void queryPlayerInfo(Context ctx, String userID, OnHttpResponseListener l) {
		// This is the same body as queryUserInfo, sent under CMD_QUERY_PLAYER_INFO.
		post(KalaOKProtocol.CMD_QUERY_PLAYER_INFO, body("user_id", userID), l);
	}

	public void modifyUserInfo(Context ctx, ModifyUserRequestPackage req, OnHttpResponseListener l) {
		// The package goes through wire, so every public non-static field is sent with its prefix
		// stripped and its name snake_cased (a field m_userName would be user_name), and null
		// fields are left out.
		post(KalaOKProtocol.CMD_MODIFY_USER_INFO, wire(req), l);
	}

	public void followUser(Context ctx, String userID, String targetID, int type, OnHttpResponseListener l) {
		// type is an int, so it goes as a JSON number next to the two text ids.
		post(KalaOKProtocol.CMD_FOLLOW_USER, body("user_id", userID, "target_id", targetID, "type", type), l);
	}

	public void queryFollowList(Context ctx, String userID, PageRequest pr, OnHttpResponseListener l) {
		// pr becomes a nested object under "page_request" with its fields named by wireName; a
		// null pr leaves the key out.
		post(KalaOKProtocol.CMD_QUERY_FOLLOW_LIST, body("user_id", userID, "page_request", pr), l);
	}

	public void queryFansList(Context ctx, String userID, PageRequest pr, OnHttpResponseListener l) {
		// This is the same paging shape as queryFollowList, under the fans command.
		post(KalaOKProtocol.CMD_QUERY_FANS_LIST, body("user_id", userID, "page_request", pr), l);
	}

	public void findPerson(Context ctx, String userID, String key, PageRequest pr, OnHttpResponseListener l) {
		// The search text goes under "search_key", next to the nested page_request.
		post(KalaOKProtocol.CMD_FIND_PERSON, body("user_id", userID, "search_key", key, "page_request", pr), l);
	}

	public void queryIsAttention(Context ctx, String userID, String targetID, OnHttpResponseListener l) {
		// Both ids are text.
		post(KalaOKProtocol.CMD_QUERY_USER_IS_ATTENTION, body("user_id", userID, "target_id", targetID), l);
	}

	public void deletePicture(Context ctx, String userID, String pictureID, OnHttpResponseListener l) {
		// The picture is named by picture_id, as text.
		post(KalaOKProtocol.CMD_DELETE_PICTURE, body("user_id", userID, "picture_id", pictureID), l);
	}

	public void queryPictureList(Context ctx, String userID, String type, String targetID, OnHttpResponseListener l) {
		// type is text here, a String argument, unlike the int types elsewhere.
		post(KalaOKProtocol.CMD_QUERY_PICTURE_LIST, body("user_id", userID, "type", type, "target_id", targetID), l);
	}

	public void queryChangeZoneBg(Context ctx, String userID, String url, OnHttpResponseListener l) {
		// The new background link goes under "space_background".
		post(KalaOKProtocol.CMD_ZONE_BG_CHANGED, body("user_id", userID, "space_background", url), l);
	}

	public void queryByUserID(Context ctx, String userID, int cmd, OnHttpResponseListener l) {
		// This serves any command whose body is only user_id; the caller picks the command number,
		// which is also what the reply arrives under.
		post(cmd, body("user_id", userID), l);
	}

	public void postGeneralCommand(Context ctx, int cmd, String userID, OnHttpResponseListener l) {
		// Same body and same sending as queryByUserID.
		post(cmd, body("user_id", userID), l);
	}

	public void queryUserWorks(Context ctx, String userID, String targetID, String storeCode, int page, int rows, OnHttpResponseListener l) {
		// Paging goes flat here as page_code and page_row numbers, unlike the nested page_request
		// of the list queries: page 2 of 20 rows sends "page_code":2,"page_row":20.
		post(KalaOKProtocol.CMD_QUERY_USER_WORKS, body("user_id", userID, "target_id", targetID, "store_code", storeCode, "page_code", page, "page_row", rows), l);
	}

	public void deleteUserWorks(Context ctx, String userID, String worksID, OnHttpResponseListener l) {
		// works_id goes as text here, while kalaokInform sends it as a number.
		post(KalaOKProtocol.CMD_DELETE_WORKS, body("user_id", userID, "works_id", worksID), l);
	}

	public void kalaokInform(Context ctx, String userID, int worksID, int type, String desc, OnHttpResponseListener l) {
		// works_id and type go as numbers, desc as text.
		post(KalaOKProtocol.CMD_KALAOK_INFORM, body("user_id", userID, "works_id", worksID, "type", type, "desc", desc), l);
	}

	public void postHotList(Context ctx, String userID, int type, OnHttpResponseListener l) {
		// This posts CMD_QUERY_USER_RANKING with user_id and a numeric type.
		post(KalaOKProtocol.CMD_QUERY_USER_RANKING, body("user_id", userID, "type", type), l);
	}

	public void queryUserBoardList(Context ctx, String userID, int type, int page, int rows, OnHttpResponseListener l) {
		// type, page_code and page_row go as numbers.
		post(KalaOKProtocol.CMD_QUERY_USER_BOARD_LIST, body("user_id", userID, "type", type, "page_code", page, "page_row", rows), l);
	}

	public void queryTrendsNoreadCount(Context ctx, String userID, String targetID, OnHttpResponseListener l) {
		// Both ids are text; only the command differs from queryWorksTrends and
		// queryCommentTrends.
		post(KalaOKProtocol.CMD_QUERY_TRENDS_NOREAD_COUNT, body("user_id", userID, "target_id", targetID), l);
	}

	public void queryDelNotify(Context ctx, String userID, String infoCode, OnHttpResponseListener l) {
		// The notice is named by info_code.
		post(KalaOKProtocol.CMD_QUERY_DEL_NOTIFY, body("user_id", userID, "info_code", infoCode), l);
	}

	public void queryWorksTrends(Context ctx, String userID, String targetID, OnHttpResponseListener l) {
		// This is the same body shape as queryCommentTrends below.
		post(KalaOKProtocol.CMD_QUERY_WORKS_TRENDS, body("user_id", userID, "target_id", targetID), l);
	}

	public void queryCommentTrends(Context ctx, String userID, String targetID, OnHttpResponseListener l) {
		post(KalaOKProtocol.CMD_QUERY_COMMENT_TRENDS, body("user_id", userID, "target_id", targetID), l);
	}

	public void queryChatRule(String userID, OnHttpResponseListener l) {
		// The body is user_id only.
		post(KalaOKProtocol.CMD_QUERY_CHAT_RULE, body("user_id", userID), l);
	}

	public void updateChatRule(String userID, int type, OnHttpResponseListener l) {
		// type is sent as a JSON number.
		post(KalaOKProtocol.CMD_UPDATE_CHAT_RULE, body("user_id", userID, "type", type), l);
	}

	// ---- 歌曲库、搜索 ----
	public void querySongList(QuerySongListRequestPackage req, OnHttpResponseListener l) {
		// This is sent on the shared m_lightHttp; the Context overload below sends the same body
		// the same way.
		post(KalaOKProtocol.CMD_QUERY_SONG_LIST, wire(req), l);
	}

	public void querySongList(Context ctx, QuerySongListRequestPackage req, OnHttpResponseListener l) {
		// This is identical in effect to the overload above.
		post(KalaOKProtocol.CMD_QUERY_SONG_LIST, wire(req), l);
	}

	public void querySongList(LightHttp2 http, QuerySongListRequestPackage req, OnHttpResponseListener l) {
		// This uses the caller's LightHttp2, so stopLightConect here doesn't reach it; the caller
		// stops it itself.
		post(http, KalaOKProtocol.CMD_QUERY_SONG_LIST, wire(req), l, null);
	}

	public void querySongInfo(Context ctx, QuerySongInfoRequestPackage req, OnHttpResponseListener l) {
		// This and the three queries below send their request packages through wire, each under
		// its own command.
		post(KalaOKProtocol.CMD_QUERY_SONG_INFO, wire(req), l);
	}

	public void querySingerList(Context ctx, QuerySingerListRequestPackage req, OnHttpResponseListener l) {
		// The singer search package is wired by its public fields.
		post(KalaOKProtocol.CMD_SEARCH_SINGER, wire(req), l);
	}

	public void querySongListFromType(Context ctx, QuerySongListFromTypeRequestPackage req, OnHttpResponseListener l) {
		// The song search by type is posted under CMD_SEARCH_SONG.
		post(KalaOKProtocol.CMD_SEARCH_SONG, wire(req), l);
	}

	public void querySingerSongList(Context ctx, QuerySingerSongListRequestPackage req, OnHttpResponseListener l) {
		// The singer's song list package is wired the same way.
		post(KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER, wire(req), l);
	}

	public void queryAllTopic(String userID, String format, OnHttpResponseListener l) {
		// format goes as text next to user_id.
		post(KalaOKProtocol.CMD_QUERY_ALL_TOPIC, body("user_id", userID, "format", format), l);
	}

	public void queryAllTopic(LightHttp2 http, String userID, String format, OnHttpResponseListener l) {
		// This is the same body as queryAllTopic above, sent on the caller's connection with no
		// tag.
		post(http, KalaOKProtocol.CMD_QUERY_ALL_TOPIC, body("user_id", userID, "format", format), l, null);
	}

	public void queryAllSongSpellBrief(LightHttp2 http, String userID, OnHttpResponseListener l) {
		// The body is user_id only, on the caller's connection.
		post(http, KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL, body("user_id", userID), l, null);
	}

	public void queryAllSingerSpellBrief(LightHttp2 http, String userID, OnHttpResponseListener l) {
		// This matches queryAllSongSpellBrief with the singer command.
		post(http, KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL, body("user_id", userID), l, null);
	}

	public void postCommandLight(LightHttp2 http, int cmd, String userID, OnHttpResponseListener l) {
		// Any user_id-only command can be sent this way on a caller's connection.
		post(http, cmd, body("user_id", userID), l, null);
	}

	public void queryReport(Context ctx, String userID, String mediaCode, OnHttpResponseListener l) {
		// The song is named by media_code.
		post(KalaOKProtocol.CMD_QUERY_REPORT, body("user_id", userID, "media_code", mediaCode), l);
	}

	public void queryRecommendsByType(Context ctx, int type, OnHttpResponseListener l) {
		// type is the whole body, sent as a number.
		post(KalaOKProtocol.CMD_N_QUERY_RECOMMEND_BY_TYPE, body("type", type), l);
	}

	public void searchKeyRecommend(Context ctx, int type, int page, int rows, OnHttpResponseListener l) {
		// The search kind goes under "search_type", not "type", with flat numeric paging.
		post(KalaOKProtocol.CMD_SEACH_KEY_RECOMMEND, body("search_type", type, "page_code", page, "page_row", rows), l);
	}

	public void postLightHttp(int cmd, String content, Object tag, OnHttpResponseListener l) {
		// content is sent exactly as given, so it must already be JSON text; tag is passed to
		// LightHttp2 unchanged.
		m_lightHttp.post(cmd, KalaOKProtocol.getCommandURL(cmd), content, l, tag);
	}

	// ---- 作品、评论、榜单、首页 ----
	public void queryWorksInfo(Context ctx, String userID, String worksID, OnHttpResponseListener l) {
		// works_id goes as text here.
		post(KalaOKProtocol.CMD_QUERY_WORKS_INFO, body("user_id", userID, "works_id", worksID), l);
	}

	public void listenWorks(Context ctx, String userID, String worksID, OnHttpResponseListener l) {
		// This is the same body as queryWorksInfo, under the listen command.
		post(KalaOKProtocol.CMD_LISTEN_WORKS, body("user_id", userID, "works_id", worksID), l);
	}

	public void encourageWorks(Context ctx, String userID, String worksID, int count, OnHttpResponseListener l) {
		// The count goes under "flower_count", as a number.
		post(KalaOKProtocol.CMD_ENCOURAGE_WORKS, body("user_id", userID, "works_id", worksID, "flower_count", count), l);
	}

	public void queryExchangerFlower(Context ctx, String userID, int count, OnHttpResponseListener l) {
		// The same "flower_count" key is used as in encourageWorks, without a works_id.
		post(KalaOKProtocol.CMD_KB_EXCHANGER_FLOWER, body("user_id", userID, "flower_count", count), l);
	}

	public void queryPlayingAct(Context ctx, int cmd, int worksID, OnHttpResponseListener l) {
		// The body is only works_id, as a number; the caller picks the command.
		post(cmd, body("works_id", worksID), l);
	}

	public void queryUserWorksBySongCode(Context ctx, String mediaCode, String userID, OnHttpResponseListener l) {
		// media_code and user_id are both text.
		post(KalaOKProtocol.CMD_N_QUERY_USER_SONG_BY_CODE, body("media_code", mediaCode, "user_id", userID), l);
	}

	public void queryWorksBySongCode(Context ctx, String mediaCode, int orderType, int page, int rows, OnHttpResponseListener l) {
		// order_type, page_code and page_row go as numbers next to the text media_code.
		post(KalaOKProtocol.CMD_N_QUERY_SONG_BY_CODE, body("media_code", mediaCode, "order_type", orderType, "page_code", page, "page_row", rows), l);
	}

	public void commentWorks(Context ctx, String userID, String worksID, String content, OnHttpResponseListener l) {
		// The comment text goes under "content".
		post(KalaOKProtocol.CMD_COMMENT_WORKS, body("user_id", userID, "works_id", worksID, "content", content), l);
	}

	public void replyComment(Context ctx, String userID, String commentID, String content, String tagName, int tagID, OnHttpResponseListener l) {
		// tag_name goes as text and tag_id as a number.
		post(KalaOKProtocol.CMD_COMMENT_REPLY, body("user_id", userID, "comment_id", commentID, "content", content, "tag_name", tagName, "tag_id", tagID), l);
	}

	public void queryWorksCommentList(Context ctx, String userID, String worksID, PageRequest pr, OnHttpResponseListener l) {
		// This uses the same paging as queryFollowList, with pr nested under "page_request".
		post(KalaOKProtocol.CMD_QUERY_WORKS_COMMENT, body("user_id", userID, "works_id", worksID, "page_request", pr), l);
	}

	public void queryCommentReplyList(Context ctx, String userID, String commentID, PageRequest pr, OnHttpResponseListener l) {
		// comment_id replaces works_id; the paging is the same nested page_request.
		post(KalaOKProtocol.CMD_QUERY_COMMENT_REPLY, body("user_id", userID, "comment_id", commentID, "page_request", pr), l);
	}

	public void setWorksShare(Context ctx, String userID, String worksID, String shareMd5, OnHttpResponseListener l) {
		// share_md5 is sent as given; no hash is computed here.
		post(KalaOKProtocol.CMD_SET_WORKS_SHARE, body("user_id", userID, "works_id", worksID, "share_md5", shareMd5), l);
	}

	public void queryMainBoard(Context ctx, String boardID, int page, int rows, OnHttpResponseListener l) {
		// board_id goes as text with flat paging; queryHomeNew and queryHomeHot add store_code to
		// the same shape under their own commands.
		post(KalaOKProtocol.CMD_QUERY_MAIN_BOARD, body("board_id", boardID, "page_code", page, "page_row", rows), l);
	}

	public void queryHomeNew(Context ctx, String boardID, String storeCode, int page, int rows, OnHttpResponseListener l) {
		// This is the same shape as queryHomeHot, under CMD_NEW_HOME.
		post(KalaOKProtocol.CMD_NEW_HOME, body("board_id", boardID, "store_code", storeCode, "page_code", page, "page_row", rows), l);
	}

	public void queryHomeHot(Context ctx, String boardID, String storeCode, int page, int rows, OnHttpResponseListener l) {
		// This is the same shape as queryHomeNew, under CMD_HOT_HOME.
		post(KalaOKProtocol.CMD_HOT_HOME, body("board_id", boardID, "store_code", storeCode, "page_code", page, "page_row", rows), l);
	}

	public void searchHome(Context ctx, String key, int page, int rows, OnHttpResponseListener l) {
		// The search text goes under "search_key", with flat paging.
		post(KalaOKProtocol.CMD_SEARCH_HOME, body("search_key", key, "page_code", page, "page_row", rows), l);
	}

	public void queryHotTopList(Context ctx, String userID, PageRequest pr, OnHttpResponseListener l) {
		// This uses nested paging through page_request.
		post(KalaOKProtocol.CMD_HOT_TOP_LIST, body("user_id", userID, "page_request", pr), l);
	}

	public void queryWorksType(Context ctx, String userID, OnHttpResponseListener l) {
		// The body is user_id only.
		post(KalaOKProtocol.CMD_QUERY_WORKS_TYPE, body("user_id", userID), l);
	}

	public void queryWorksByType(Context ctx, String typeCode, int page, int rows, OnHttpResponseListener l) {
		// The kind goes under "type_code", as text, with flat paging.
		post(KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE, body("type_code", typeCode, "page_code", page, "page_row", rows), l);
	}

	public void queryBoardLogoList(Context ctx, String userID, OnHttpResponseListener l) {
		// The body is user_id only.
		post(KalaOKProtocol.CMD_QUERY_BOARD_LOGO_LIST, body("user_id", userID), l);
	}

	public void queryHomeRecommendInfo(Context ctx, String userID, OnHttpResponseListener l) {
		// The body is user_id only.
		post(KalaOKProtocol.CMD_QUERY_HOME_RECOMMEND, body("user_id", userID), l);
	}

	public void querySubject(Context ctx, int specialID, String specialType, int page, int rows, OnHttpResponseListener l) {
		// special_id goes as a number and special_type as text.
		post(KalaOKProtocol.CMD_SUBJECT, body("special_id", specialID, "special_type", specialType, "page_code", page, "page_row", rows), l);
	}

	public void queryDailyStar(Context ctx, String userID, String queryType, int page, int rows, OnHttpResponseListener l) {
		// query_type is text; paging is flat.
		post(KalaOKProtocol.CMD_QUERY_DAILY_STAR, body("user_id", userID, "query_type", queryType, "page_code", page, "page_row", rows), l);
	}

	public void appMultCmd(Context ctx, AppMultCmdRequestPackage req, OnHttpResponseListener l) {
		// req goes through wire; any AppMultMessageUnit held in its public fields becomes {"cmd",
		// "cmd_url", "body"}, where body is that request's JSON text.
		post(KalaOKProtocol.CMD_APP_MULT_CMD, wire(req), l);
	}

	public AppMultMessageUnit getQueryUserInfoJson(String userID) {
		// This builds, without sending, the same body queryUserInfo would post.
		return unit(KalaOKProtocol.CMD_QUERY_USER_INFO, body("user_id", userID));
	}

	public AppMultMessageUnit getQueryPlayInfoJson(String userID) {
		// This is the batch form of queryPlayerInfo.
		return unit(KalaOKProtocol.CMD_QUERY_PLAYER_INFO, body("user_id", userID));
	}

	public AppMultMessageUnit getQueryPictureListJson(String userID, String type, String targetID) {
		// This is the batch form of queryPictureList, with the same three keys.
		return unit(KalaOKProtocol.CMD_QUERY_PICTURE_LIST, body("user_id", userID, "type", type, "target_id", targetID));
	}

	public AppMultMessageUnit getQuerySongInfoJson(QuerySongInfoRequestPackage req) {
		// This is the batch form of querySongInfo; the package is wired as for a direct post.
		return unit(KalaOKProtocol.CMD_QUERY_SONG_INFO, wire(req));
	}

	// ---- 彩铃 ----
	public void queryIsCrbtUser(Context ctx, String userID, String phone, OnHttpResponseListener l) {
		// phone and user_id are both text.
		post(KalaOKProtocol.CMD_QUERY_IS_CRBT_USER, body("user_id", userID, "phone", phone), l);
	}

	public void queryUserIsCrbted(Context ctx, String userID, String phone, int sourceType, OnHttpResponseListener l) {
		// source_type is sent as a number.
		post(KalaOKProtocol.CMD_QUERY_USER_IS_CRBTED, body("user_id", userID, "phone", phone, "source_type", sourceType), l);
	}

	public void sendSubscribeSms(Context ctx, String userID, String phone, OnHttpResponseListener l) {
		// This is the same body as queryIsCrbtUser, under the SMS command.
		post(KalaOKProtocol.CMD_SEND_SUBSCRIBE_SMS, body("user_id", userID, "phone", phone), l);
	}

	public void ordingSubscribe(Context ctx, String userID, String phone, String randomKey, OnHttpResponseListener l) {
		// random_key is sent as given, as text.
		post(KalaOKProtocol.CMD_ORDING_SUBSCRIBE, body("user_id", userID, "phone", phone, "random_key", randomKey), l);
	}

	public void setUserOpenCrbt(Context ctx, String userID, String phone, int provinceID, int cityID, int userLevel, int sourceType, OnHttpResponseListener l) {
		// province_id, city_id, user_level and source_type all go as numbers.
		post(KalaOKProtocol.CMD_SET_USER_OPEN_CRBT, body("user_id", userID, "phone", phone, "province_id", provinceID, "city_id", cityID, "user_level", userLevel, "source_type", sourceType), l);
	}

	// ---- 活动 ----
	public void queryActivityList(String userID, String storeCode, OnHttpResponseListener l) {
		// Only user_id and store_code are sent.
		post(KalaOKProtocol.CMD_POPULARIZE_LIST, body("user_id", userID, "store_code", storeCode), l);
	}

	public void queryZoonList(Context ctx, String userID, String actCode, OnHttpResponseListener l) {
		// The activity code goes under "activity_code".
		post(KalaOKProtocol.CMD_POPULARIZE_ZONE, body("user_id", userID, "activity_code", actCode), l);
	}

	public void queryPopuWorks(Context ctx, PopularizeRequest req, OnHttpResponseListener l, int cmd) {
		// The caller picks the command; queryChildrenMVWorks below sends the same body the same
		// way.
		post(cmd, wire(req), l);
	}

	public void queryChildrenMVWorks(Context ctx, PopularizeRequest req, OnHttpResponseListener l, int cmd) {
		// This is identical to queryPopuWorks.
		post(cmd, wire(req), l);
	}

	public void queryPopuMusicList(Context ctx, PopularizeRequest req, OnHttpResponseListener l) {
		// The same PopularizeRequest shape is sent under a fixed command.
		post(KalaOKProtocol.CMD_QUERY_POPULARIZE_MUSIC_LIST, wire(req), l);
	}

	public void queryPopuPoll(Context ctx, String userID, int worksID, String actCode, String zoneCode, String zoneMake, OnHttpResponseListener l, int cmd) {
		// works_id goes as a number, and the zone and activity codes as text.
		post(cmd, body("user_id", userID, "works_id", worksID, "activity_code", actCode, "zone_code", zoneCode, "zone_make", zoneMake), l);
	}

	public void queryUserJoin(Context ctx, PopularizeUserJoinInfo info, OnHttpResponseListener l) {
		// The join info is wired by its public fields, like a request package.
		post(KalaOKProtocol.CMD_SING_UP_FOR, wire(info), l);
	}

	public void queryActivatUser(Context ctx, String userID, String key, String value, String zoneCode, String zoneMake, String actCode, OnHttpResponseListener l) {
		// key and value are sent as a pair of text fields next to the zone and activity codes.
		post(KalaOKProtocol.CMD_ACTIVED_USER, body("user_id", userID, "key", key, "value", value, "zone_code", zoneCode, "zone_make", zoneMake, "activity_code", actCode), l);
	}

	public void queryCheckUser(Context ctx, String userID, String actCode, OnHttpResponseListener l) {
		// Two text keys are sent: user_id and activity_code.
		post(KalaOKProtocol.CMD_CHECK_USER, body("user_id", userID, "activity_code", actCode), l);
	}

	public void queryPopularizeList(Context ctx, int cmd, String userID, String mediaCode, OnHttpResponseListener l) {
		// The caller picks the command; the body is user_id and media_code.
		post(cmd, body("user_id", userID, "media_code", mediaCode), l);
	}

	public void queryActMakeStarted(Context ctx, FindSoundStartedRequest req, OnHttpResponseListener l) {
		// The request object is wired by its public fields.
		post(KalaOKProtocol.CMD_QUERY_ACTIVITY_MAKE, wire(req), l);
	}

	public void querySayStar(Context ctx, String userID, String actCode, String zoneMake, OnHttpResponseListener l) {
		// Three text keys are sent, with zone_make alongside activity_code.
		post(KalaOKProtocol.CMD_QUERY_SAY_STAR, body("user_id", userID, "activity_code", actCode, "zone_make", zoneMake), l);
	}

	public void queryChristmas(Context ctx, String actCode, OnHttpResponseListener l) {
		// activity_code is the whole body.
		post(KalaOKProtocol.CMD_CHRISTMAS, body("activity_code", actCode), l);
	}

	public void queryChristmasWorks(Context ctx, String userID, String targetID, String mediaCode, PageRequest pr, OnHttpResponseListener l) {
		// Flat keys are mixed with a nested page_request built from pr.
		post(KalaOKProtocol.CMD_CHRISTMAS_WORKS, body("user_id", userID, "target_id", targetID, "media_code", mediaCode, "page_request", pr), l);
	}

	public void sharePostcard(Context ctx, String userID, String worksID, String header, String wishWords, int elementID, OnHttpResponseListener l) {
		// element_id goes as a number, header and wish_words as text.
		post(KalaOKProtocol.CMD_CHRISTMAS_SHARE, body("user_id", userID, "works_id", worksID, "header", header, "wish_words", wishWords, "element_id", elementID), l);
	}

	public void querySystemProvince(int type, String condition, OnHttpResponseListener l) {
		// type is a number and condition is text.
		post(KalaOKProtocol.CMD_QUERY_SYSTEM_PROVINCE, body("type", type, "condition", condition), l);
	}

	public void queryChildMVPoll(Context ctx, String userID, String groupCode, String phoneID, String platform, OnHttpResponseListener l) {
		// All four values are text.
		post(KalaOKProtocol.CMD_QUERY_CHILDREN_MV_VOTE, body("user_id", userID, "group_code", groupCode, "phone_id", phoneID, "platform", platform), l);
	}

	public void commitPhoneNum(Context ctx, String userID, String phone, OnHttpResponseListener l) {
		// Only user_id and phone are sent.
		post(KalaOKProtocol.CMD_QUERY_CHILDREN_MV_VOTE_PHONE, body("user_id", userID, "phone", phone), l);
	}

	public void queryVoterList(Context ctx, String eventID, String provinceName, String cityName, String condition, int page, int rows, OnHttpResponseListener l) {
		// Flat numeric paging follows four text filters; a null filter drops its key.
		post(KalaOKProtocol.CMD_QUERY_VOTER_LIST, body("event_id", eventID, "province_name", provinceName, "city_name", cityName, "condition", condition, "page_code", page, "page_row", rows), l);
	}

	public void voterVote(Context ctx, String eventID, String userID, String phoneID, String platform, OnHttpResponseListener l) {
		// All four values are text.
		post(KalaOKProtocol.CMD_VOTER_VOTE, body("event_id", eventID, "user_id", userID, "phone_id", phoneID, "platform", platform), l);
	}

	// ---- 统计 ----
	public void statisticsPage(Context ctx, ArrayList<StatisticsPageInfo> list, String userID, String devID, String storeCode, String platform, OnHttpResponseListener l) {
		// The list becomes a JSON array of objects under "stati_page_list", each
		// StatisticsPageInfo wired by its public fields; null entries stay as JSON null.
		post(KalaOKProtocol.CMD_STATISTICS_PAGE, body("stati_page_list", list, "user_id", userID, "dev_id", devID, "store_code", storeCode, "platform", platform), l);
	}

	public void statisticsAction(Context ctx, ArrayList<StatisticsActionInfo> list, String userID, String devID, String storeCode, String platform, OnHttpResponseListener l) {
		// This is the same shape under "stati_action_list", for StatisticsActionInfo.
		post(KalaOKProtocol.CMD_STATISTICS_ACTION, body("stati_action_list", list, "user_id", userID, "dev_id", devID, "store_code", storeCode, "platform", platform), l);
	}

	// ---- 上传(multipart，JSON 放在 data 段) ----
	public void uploadPicture(Context ctx, String userID, String type, String file, OnHttpPostListener l) {
		// isPoint is false and no progress listener is given; the body holds only user_id and
		// type.
		upload(ctx, KalaOKProtocol.CMD_UPLOAD_PICTURE, body("user_id", userID, "type", type), file, false, null, l);
	}

	public void upLoadFile(Context ctx, String userID, String file, String remotePath, OnHttpPostListener l, HttpComm.OnProgressListener p) {
		// This upload passes true for isPoint, with the remote path under "works_path".
		upload(ctx, KalaOKProtocol.CMD_UPLOAD_FILE, body("user_id", userID, "works_path", remotePath), file, true, p, l);
	}

	public void upLoadUserCrbt(Context ctx, String userID, int opType, String ringName, String phone, OnHttpPostListener l, String provinceID, String songCode, String file, HttpComm.OnProgressListener p) {
		// Unlike setUserOpenCrbt, province_id goes as text here because provinceID is a String.
		upload(ctx, KalaOKProtocol.CMD_UPLOAD_USER_CRBT, body("user_id", userID, "op_type", opType, "ring_name", ringName, "phone", phone, "province_id", provinceID, "song_code", songCode), file, false, p, l);
	}

	public void uploadMyWorks(Context ctx, UploadWorksRequestPackage req, HttpComm.OnProgressListener p, ArrayList<PopularizeUploadInfo> acts, OnHttpPostListener l) {
		// wire(req) already carries req's public fields, m_file_name among them as "file_name",
		// and activity_list is added on top; a null acts leaves it out.
		JSONObject data = wire(req);
		put(data, "activity_list", acts);
		// m_file_name is also the local file attached, and an m_if_point of 1 turns isPoint on.
		upload(ctx, KalaOKProtocol.CMD_UPLOAD_WORKS, data, req.m_file_name, req.m_if_point == 1, p, l);
	}

	public void stopConnect() {
		if (m_httpComm != null) {
			// Nothing is stopped while no HttpComm has been built.
			m_httpComm.stopConnect();
		}
	}

	public void stopLightConect() {
		// Only the shared m_lightHttp is reached, not connections passed in by callers.
		m_lightHttp.stopConnect();
	}

	private void post(int cmd, JSONObject body, OnHttpResponseListener l) {
		// All the named calls go through here with a null tag.
		post(m_lightHttp, cmd, body, l, null);
	}

	private void post(LightHttp2 http, int cmd, JSONObject body, OnHttpResponseListener l, Object tag) {
		// The URL comes from the command number, and the body travels as its JSON text.
		http.post(cmd, KalaOKProtocol.getCommandURL(cmd), body.toString(), l, tag);
	}

	private void upload(Context ctx, int cmd, JSONObject data, String file, boolean isPoint, HttpComm.OnProgressListener p, OnHttpPostListener l) {
		if (m_httpComm == null) {
			m_httpComm = new HttpComm(ctx);
		}
		Map<String, String> params = new HashMap<String, String>();
		// Every upload sends exactly one text part, "data", whatever the request.
		params.put("data", data.toString());
		Map<String, File> files = new HashMap<String, File>();
		if (file != null) {
			File f = new File(file);
			// The file part is keyed by its name without the directory, so /sdcard/a/song.mp3 is
			// sent under song.mp3. A null file sends only data, and the file's existence isn't
			// checked here.
			files.put(f.getName(), f);
		}
		m_httpComm.postHttp(ctx, cmd, KalaOKProtocol.getCommandURL(cmd), null, params, files, isPoint, p, l);
	}

	private AppMultMessageUnit unit(int cmd, JSONObject body) {
		AppMultMessageUnit unit = new AppMultMessageUnit();
		// The unit keeps the command, its URL and the body as text, so a batch can carry several
		// requests as strings.
		unit.cmd = cmd;
		unit.cmdUrl = KalaOKProtocol.getCommandURL(cmd);
		unit.body = body.toString();
		return unit;
	}

	/** A body from key/value pairs; a null value leaves its key out. */
	private static JSONObject body(Object... kv) {
		JSONObject json = new JSONObject();
		// The condition i + 1 < kv.length skips a trailing key with no value; every key must be a
		// String, or the cast throws.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(json, (String) kv[i], kv[i + 1]);
		}
		return json;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			// org.json's put removes the key when the value is null, which is how null arguments
			// drop out. A JSONException, for example for a NaN double, is printed and the key is
			// left out.
			json.put(key, wireValue(value));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static Object wireValue(Object v) {
		// Values org.json takes directly pass through unchanged, including boxed int arguments.
		if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof JSONObject || v instanceof JSONArray) {
			return v;
		}
		// Lists and arrays, primitive arrays included, become JSONArrays with each element
		// converted recursively.
		if (v instanceof List || v.getClass().isArray()) {
			JSONArray array = new JSONArray();
			int n = v instanceof List ? ((List<?>) v).size() : Array.getLength(v);
			for (int i = 0; i < n; i++) {
				Object item = wireValue(v instanceof List ? ((List<?>) v).get(i) : Array.get(v, i));
				// A null element is stored as JSONObject.NULL, so the array keeps its length and
				// positions.
				array.put(item == null ? JSONObject.NULL : item);
			}
			return array;
		}
		// Any other object is wired as a request package, field by field.
		return wire(v);
	}

	/** A request package as a JSON object, its public fields named by wireName. */
	private static JSONObject wire(Object obj) {
		JSONObject json = new JSONObject();
		// getFields includes inherited public fields and final ones too, unlike JSONParser's fill;
		// key order in the text follows no fixed rule.
		for (Field field : obj.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					put(json, wireName(field.getName()), field.get(obj));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/** m_page_code → page_code, mStoreCode → store_code, m_isVideo → is_video, cmdUrl → cmd_url. */
	private static String wireName(String name) {
		// Only "m_", or "m" followed by a capital, counts as a prefix, so mode stays mode and a
		// lone m stays m.
		if (name.startsWith("m_")) {
			name = name.substring(2);
		} else if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
			name = name.substring(1);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Each capital starts a new word unless it is first or follows an underscore:
			// StoreCode gives store_code, userID gives user_i_d, and page_Code gives page_code.
			if (Character.isUpperCase(c)) {
				if (i > 0 && name.charAt(i - 1) != '_') {
					sb.append('_');
				}
				c = Character.toLowerCase(c);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
