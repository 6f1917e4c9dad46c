package com.torrono.imusic.kalaok.comm;

import android.content.res.Resources;

import com.torrono.imusic.kalaok.activity.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so nothing here depends on an instance. The only mutable state is the
 * lazily filled m_hashCommandURL map.
 */
public class KalaOKProtocol {
	
	public final static String SHARE_HOST = "203.0.113.10:9898/mobile-kalaok-imusic";// 分享地址不要带http头
	public final static String SERVER_HOST = "203.0.113.10:9898/mobile-kalaok-imusic";
	/**
	 * Plain alias of SERVER_HOST, a compile-time constant holding the same string.
	 */
	public final static String FILE_HOST_UPLOAD = SERVER_HOST;
	
	/**
	 * Nothing in this class combines this value with SERVER_URL_FMT. Command URLs are built from
	 * SERVER_HOST only.
	 */
	public final static String SERVER_DOMAIN = "karaoke-service.example";
	/**
	 * The single %s takes a bare host and produces a string with no trailing slash. That is why
	 * getFullURL appends "/" itself before a relative path.
	 */
	public static final String SERVER_URL_FMT = "http://%s";
	
	/**
	 * Already a full URL ending in "/", unlike the host constants. It never passes through
	 * getFullURL in this class.
	 */
	public final static String YX_SHARE_URL = "http://203.0.113.30:8080/us/";
	
	public static String getFullURL(String path) {
		// A null path is not an error here: it yields the same string as getRemoteUrl.
		if(path == null) {
			path = String.format(SERVER_URL_FMT, SERVER_HOST);
		} else if(!path.startsWith("http://")) {
			StringBuilder builder = new StringBuilder(String.format(SERVER_URL_FMT, SERVER_HOST));
			// SERVER_URL_FMT leaves no trailing slash and the relative paths carry no leading one,
			// so the separator is added here.
			builder.append("/");
			builder.append(path);
			path = builder.toString();
		}
		return path;
	}
	/**
	 * Same string that getFullURL(null) produces, formatted anew on each call.
	 */
	public static String getRemoteUrl() {
		return String.format(SERVER_URL_FMT, SERVER_HOST);
	}

	public final static String FIELD_RESULT = "result";
	public final static String FIELD_TYPE = "type";
	public final static String FIELD_FORMAT = "format";
	public final static String FIELD_CODE_SPEED = "code_speed";
	public final static String FIELD_USER_ID = "user_id";
	public final static String FIELD_USER_NAME = "user_name";
	public final static String FIELD_USER_PWD = "user_pwd";
	/**
	 * Command ids need only be distinct, not contiguous. loadCommandURL keys its HashMap by them,
	 * and put replaces, so two constants sharing an id would leave only the URL put last.
	 */
	public final static int CMD_APP_MULT_CMD = 2011;
	/**
	 * Relative, so it resolves to base + "/request/multi". It is the first entry put in
	 * loadCommandURL, but insertion order has no effect on lookups.
	 */
	public final static String URI_APP_MULT_CMD = "request/multi";

	/**
	 * The URL_ and URI_ prefixes are treated identically: both kinds are relative paths handed to
	 * getFullURL. URL_CMD_CHRISTMAS_WORKS is the same string as URI_QUERY_WORKS_LIST, so ids 229
	 * and 23 resolve to one URL.
	 */
	public final static int CMD_CHRISTMAS = 228;
	public final static String URL_CMD_CHRISTMAS = "activity_module/query_activity_elements";
	public final static int CMD_CHRISTMAS_WORKS = 229;
	public final static String URL_CMD_CHRISTMAS_WORKS = "works/query_author_list";
	public final static int CMD_CHRISTMAS_SHARE = 230;
	public final static String URL_CMD_CHRISTMAS_SHARE = "activity_module/insert_activity_share";
	
	/**
	 * Each CMD_ id is paired with the path constant declared right after it, and the two are
	 * joined only when loadCommandURL puts them into the map. Declaring a new pair here without
	 * adding a put there leaves getCommandURL returning null for the id.
	 */
	public final static int CMD_USER_REGISTE = 1;
	public final static String URI_USER_REGISTE = "user/register";

	public final static int CMD_USER_LOGIN = 2;
	public final static String URI_USER_LOGIN = "user/login";

	public final static int CMD_QUERY_USER_INFO = 3;
	public final static String URI_QUERY_USER_INFO = "user/query";
	
	public final static int CMD_MODIFY_USER_INFO = 4;
	public final static String URI_MODIFY_USER_INFO = "user/modify";
	
	public final static int CMD_QUERY_PLAYER_INFO = 5;
	public final static String URI_QUERY_PLAYER_INFO = "user/query_player_info";
	
	public final static int CMD_QUERY_ACHIEVEMENT = 6;
	public final static String URI_QUERY_ACHIEVEMENT = "user/query_player_achieve";
	
	public final static int CMD_FOLLOW_USER = 7;
	public final static String URI_FOLLOW_USER = "user/follow_user";
	
	public final static int CMD_QUERY_FOLLOW_LIST = 8;  
	public final static String URI_QUERY_FOLLOW_LIST = "user/query_follow_list";
	
	public final static int CMD_QUERY_FANS_LIST = 9;  
	public final static String URI_QUERY_FANS_LIST = "user/get_fans_list";
	
	public final static int CMD_UPLOAD_PICTURE = 10; 
	public final static String URI_UPLOAD_PICTURE = "http://203.0.113.10:9898/mobile-kalaok-imusic/user/upload_picture"; 
	
	public final static int CMD_DELETE_PICTURE = 11; 
	public final static String URI_DELETE_PICTURE = "user/delete_picture"; 
	
	public final static int CMD_QUERY_PICTURE_LIST = 12; 
	public final static String URI_QUERY_PICTURE_LIST = "user/query_picture_list"; 
	
	public final static int CMD_QUERY_TOPIC_CLASS = 13;  
	public final static String URI_QUERY_TOPIC_CLASS = "music/query_topic_class";
	
	public final static int CMD_QUERY_TOPIC = 14;  
	public final static String URI_QUERY_TOPIC = "music/query_topic";
	
	public final static int CMD_QUERY_SONG_LIST = 15;  
	public final static String URI_QUERY_SONG_LIST = "music/query_list";
	
	public final static int CMD_QUERY_SONG_INFO = 16;  
	public final static String URI_QUERY_SONG_INFO = "music/query_list_from_id";
	
	public final static int CMD_SPELL_SEARCH = 17;  
	public final static String URI_SPELL_SEARCH = "music/search_general";
	
	public final static int CMD_SEARCH_SINGER = 18;  
	public final static String URI_SEARCH_SINGER = "music/search_singer";

	public final static int CMD_SEARCH_SONG = 19;  
	public final static String URI_SEARCH_SONG = "music/search_song";
	
	public final static int CMD_QUERY_SONG_FROM_SINGER = 20;  
	public final static String URI_QUERY_SONG_FROM_SINGER = "music/get_song_from_singer";
	
	public final static int CMD_UPLOAD_WORKS = 21; 
	/**
	 * Absolute like the picture upload, so this upload target also ignores SERVER_HOST.
	 */
	public final static String URI_UPLOAD_WORKS = "http://203.0.113.10:9898/mobile-kalaok-imusic/works/upload"; 
	
	public final static int CMD_QUERY_WORKS_INFO = 22;  
	public final static String URI_QUERY_WORKS_INFO = "works/query_info";
	
	public final static int CMD_QUERY_WORKS_LIST = 23; 
	public final static String URI_QUERY_WORKS_LIST = "works/query_author_list"; 
	
	public final static int CMD_DELETE_WORKS = 24; 
	public final static String URI_DELETE_WORKS = "works/delete"; 
	
	public final static int CMD_COMMENT_WORKS = 25; 
	public final static String URI_COMMENT_WORKS = "works/comment"; 
	
	public final static int CMD_COMMENT_REPLY = 26; 
	public final static String URI_COMMENT_REPLY = "works/comment_reply"; 
	
	public final static int CMD_QUERY_WORKS_COMMENT = 27; 
	public final static String URI_QUERY_WORKS_COMMENT = "works/query_works_comment";
	
	public final static int CMD_QUERY_COMMENT_REPLY = 28; 
	public final static String URI_QUERY_COMMENT_REPLY = "works/query_comment_reply";
	
	public final static int CMD_ENCOURAGE_WORKS = 29; 
	public final static String URI_ENCOURAGE_WORKS = "works/encourage"; 
	
	public final static int CMD_CHALLENGE_LAUNCH = 30; 
	public final static String URI_CHALLENGE_LAUNCH = "challenge/launch"; 
	
	public final static int CMD_QUERY_CHALLENGE = 31; 
	public final static String URI_QUERY_CHALLENGE = "challenge/query"; 
	
	public final static int CMD_QUERY_CHALLENGE_LIST = 32; 
	public final static String URI_QUERY_CHALLENGE_LIST = "challenge/query_list"; 
	
	public final static int CMD_QUERY_HIS_CHALLENGE_LIST = 33; 
	public final static String URI_QUERY_HIS_CHALLENGE_LIST = "challenge/query_history_list"; 
	
	public final static int CMD_CHALLENGE_VOTE = 34; 
	public final static String URI_CHALLENGE_VOTE = "challenge/vote_1vs1"; 
	
	/**
	 * Declared among the challenge ids but numbered 53. Only the value matters for the map lookup,
	 * so its position in the file is irrelevant.
	 */
	public final static int CMD_CHALLENGE_ALL_LIST = 53; 
	public final static String URI_CHALLENGE_ALL_LIST = "challenge/query_all_list";
	
	public final static int CMD_BIND_ACCOUNT = 35;  
	public final static String URI_BIND_ACCOUNT = "user/bind_account";
	
	public final static int CMD_QUERY_ALL_TOPIC = 36;  
	public final static String URI_QUERY_ALL_TOPIC = "music/query_all_topic";
	
	public final static int CMD_QUERY_ALL_SONG_BY_SPELL = 62;  
	public final static String URI_QUERY_ALL_SONG_BY_SPELL = "music/query_all_song_by_spell";
	
	public final static int CMD_QUERY_ALL_SINGER_BY_SPELL = 63;  
	public final static String URI_QUERY_ALL_SINGER_BY_SPELL = "music/query_all_singer_by_spell";
	
	public final static int CMD_QUERY_ALL_TOPIC_SONG_CODE = 64;  
	public final static String URI_QUERY_ALL_TOPIC_SONG_CODE = "music/query_all_topic_song_code";

	/**
	 * These three absolute addresses have no CMD_ id and are never put into the command map.
	 * getCommandURL cannot return them; they are reachable only through the constants themselves.
	 */
	public final static String URI_SY_SINGER = "http://203.0.113.10:9898/mobile-kalaok-imusic/resources/db/tbl_singer.db.gz";
	public final static String URI_SY_SONG = "http://203.0.113.10:9898/mobile-kalaok-imusic/resources/db/tbl_song.db.gz";
	public final static String URI_SY_TOPIC = "http://203.0.113.10:9898/mobile-kalaok-imusic/resources/db/tbl_topic_song.db.gz";

	/**
	 * The _EX ids have no path of their own. loadCommandURL maps each one to the same path as its
	 * counterpart without the suffix: 74 and 62 both resolve to base +
	 * "/music/query_all_song_by_spell", and likewise 75 with 63 and 76 with 64. Only the id
	 * differs between the two.
	 */
	public final static int CMD_QUERY_ALL_SONG_BY_SPELL_EX = 74;  
	
	public final static int CMD_QUERY_ALL_SINGER_BY_SPELL_EX = 75;  
	
	public final static int CMD_QUERY_ALL_TOPIC_SONG_CODE_EX = 76;  
	
	public final static int CMD_QUERY_HOT_WORKS = 37; 
	public final static String URI_QUERY_HOT_WORKS = "works/query_hot_works"; 
	
	public final static int CMD_QUERY_HOT_AUTHOR = 38; 
	public final static String URI_QUERY_HOT_AUTHOR = "works/query_hot_authors"; 
	
	public final static int CMD_FIND_PERSON = 39; 
	public final static String URI_FIND_PERSON = "user/find_person"; 
	
	public final static int CMD_QUERY_WORKS_DETAIL_LIST = 40; 
	public final static String URI_QUERY_WORKS_DETAIL_LIST = "works/query_works_detail_list"; 
	
	public final static int CMD_QUERY_NEWEST = 41; 
	public final static String URI_QUERY_NEWEST = "form/get_newest"; 
	
	public final static int CMD_FIND_OPPONENT_WORKS = 42; 
	public final static String URI_FIND_OPPONENT_WORKS = "challenge/find_opponent_works"; 
	
	public final static int CMD_LISTEN_WORKS = 43; 
	public final static String URI_LISTEN_WORKS = "works/listen"; 
	
	public final static int CMD_SET_WORKS_SHARE = 44; 
	public final static String URI_SET_WORKS_SHARE = "works/set_works_share"; 
	
	public final static int CMD_GET_RECOMMEND = 45;
	public final static String URI_GET_RECOMMEND = "form/get_mobile_recommend"; 

	public final static int CMD_FIND_RINGID = 46;
	public final static String URI_FIND_RINGID = "imusic/find_ring_by_music_name"; 
	
	public final static int CMD_FIND_PHONE_NUMBER = 47;
	/**
	 * Absolute URL despite sitting between relative paths; stored in the map exactly as written.
	 */
	public final static String URI_FIND_PHONE_NUMBER = "http://203.0.113.10:9898/mobile-kalaok-imusic/user/url_request"; 
	
	public final static int CMD_UPDATE_VERSION = 48;
	public final static String URI_UPDATE_VIERSION = "version/detect"; 
	
	public final static int CMD_MESSAGE_SUGGESTION = 49;
	public final static String URI_MESSAGE_SUGGESTION = "message/up_suggestion"; 

	public final static int CMD_GET_RESPONSE_MESSAGE = 54;
	public final static String URI_GET_RESPONSE_MESSAGE = "message/get_message"; 
	
	/**
	 * Ids 51, 52 and 50 have no path constant and no put in loadCommandURL, so getCommandURL
	 * returns null for each of them.
	 */
	public final static int CMD_QUERY_BACKGROUND_PICKTURE = 51; 
	
	public final static int CMD_DELETE_BACKGROUND_PICKTURE = 52; 
	
	public final static int CMD_UPLOAD_BACKGROUND_PICKTURE = 50; 

	/**
	 * The mv_match group uses ids 101 to 115. Its upload entry is absolute.
	 * CMD_MV_MATCH_SET_WORKS_SHARE and CMD_MV_MATCH_QUERY_GAMEING_WORKS point under works/ rather
	 * than mv_match/, so their URLs do not share the group prefix.
	 */
	public final static int CMD_MV_MATCH_SIGN_UP = 101; 
	public final static String URI_MV_MATCH_SIGN_UP = "mv_match/sign_up"; 
	
	public final static int CMD_MV_MATCH_UPLOAD = 102; 
	public final static String URI_MV_MATCH_UPLOAD = "http://203.0.113.10:9898/mobile-kalaok-imusic/mv_match/upload"; 
	
	public final static int CMD_MV_MATCH_QUERY_AUTHOR_LIST = 103; 
	public final static String URI_MV_MATCH_QUERY_AUTHOR_LIST = "mv_match/query_author_list"; 
	
	public final static int CMD_MV_MATCH_VOTE = 104; 
	public final static String URI_MV_MATCH_VOTE = "mv_match/vote";

	public final static int CMD_MV_MATCH_DELETE = 105;
	public final static String URI_MV_MATCH_DELETE = "mv_match/delete";
	
	public final static int CMD_MV_MATCH_COMMENT_WORKS = 106; 
	public final static String URI_MV_MATCH_COMMENT_WORKS = "mv_match/comment_works"; 
	
	public final static int CMD_MV_MATCH_COMMENT_REPLY = 107; 
	public final static String URI_MV_MATCH_COMMENT_REPLY = "mv_match/comment_reply"; 
	
	public final static int CMD_MV_MATCH_QUERY_WORKS_COMMENT = 108; 
	public final static String URI_MV_MATCH_QUERY_WORKS_COMMENT = "mv_match/query_works_comment"; 
	
	public final static int CMD_MV_MATCH_QUERY_COMMENT_REPLY = 109; 
	public final static String URI_MV_MATCH_QUERY_COMMENT_REPLY = "mv_match/query_comment_reply"; 

	public final static int CMD_MV_MATCH_MODIFY_SIGN_UP = 110;
	public final static String URI_MV_MATCH_MODIFY_SIGN_UP = "mv_match/modify_sign_up";

	public final static int CMD_MV_MATCH_QUERY_SIGN_UP = 111;
	public final static String URI_MV_MATCH_QUERY_SIGN_UP = "mv_match/query_sign_up";
	
	public final static int CMD_MV_MATCH_SET_WORKS_SHARE = 112; 
	public final static String URI_MV_MATCH_SET_WORKS_SHARE = "works/video_works_share"; 
	
	public final static int CMD_MV_MATCH_QUERY_RECOMMEND_WORKS = 113;
	public final static String URI_MV_MATCH_QUERY_RECOMMEND_WORKS = "mv_match/recommend_works";
	
	public final static int CMD_MV_MATCH_QUERY_GAMEING_WORKS = 114; 
	public final static String URI_MV_MATCH_QUERY_GAMEING_WORKS = "works/upload_count"; 
	
	public final static int CMD_MV_MATCH_MANAGER_LOGIN = 115;
	public final static String URI_MV_MATCH_MANAGER_LOGIN = "mv_match/admin_login";	
	
	// 通过url访问
	public final static int CMD_ACTIVITY_QUERY_RULE = 116;
	/**
	 * A static HTML page rather than an endpoint, yet it resolves through getFullURL like the
	 * others, giving base + "/resources/rule/activityrule.html".
	 */
	public final static String URI_ACTIVITY_QUERY_RULE = "resources/rule/activityrule.html";
	
	public final static int CMD_ZONE_BG_CHANGED = 235;
	public final static String URL_CMD_ZONE_BG_CHANGED = "user/modify_space_background";

	/**
	 * CMD_HOT_HOME and CMD_NEW_HOME carry no path of their own. loadCommandURL maps both, along
	 * with CMD_QUERY_MAIN_BOARD, to URI_QUERY_MAIN_BOARD, so ids 89, 87 and 60 all yield base +
	 * "/works/query_board".
	 */
	public final static int CMD_HOT_HOME = 89; 
	
	public final static int CMD_NEW_HOME = 87;
	
	public final static int CMD_SUBJECT_HOME = 90; 
	public final static String URL_CMD_SUBJECT_HOME = "works/list_works_special"; 
	
	public final static int CMD_USER_REMOVE_BIND = 92;
	public final static String URI_USER_REMOVE_BIND = "user/remove_bind";
	
	public final static int CMD_HOT_TOP_LIST = 236;
	public final static String URL_CMD_HOT_TOP_LIST = "works/query_user_works_rank";
	
	public final static int CMD_SEARCH_HOME = 86; 
	public final static String URL_CMD_SEARCH_HOME = "works/search_works"; 
	
	public final static int CMD_SUBJECT = 93; 
	public final static String URL_CMD_SUBJECT = "works_special/list_special_works"; 
	
	/**
	 * URI_QUERY_NOREAD_COMMENT is never passed to getFullURL. CMD_QUERY_NOREAD_COMMEND is
	 * registered with URL_CMD_UNREAD_HOME, which holds the same string, so ids 85 and 91 resolve
	 * to the same URL.
	 */
	public final static int CMD_QUERY_NOREAD_COMMEND = 85;
	public final static String URI_QUERY_NOREAD_COMMENT = "works/query_no_read_comment_count";
	public final static int CMD_QUERY_MAIN_BOARD = 60;
	public final static String URI_QUERY_MAIN_BOARD = "works/query_board";
	
	public final static int CMD_UNREAD_HOME = 91;
	public final static String URL_CMD_UNREAD_HOME = "works/query_no_read_comment_count";
	
	public final static int CMD_QUERY_BOUND_LIST = 61;
	public final static String URI_QUERY_BOUND_LIST = "user/query_bound_list";

	public final static int CMD_QUERY_USER_BOARD_LIST = 77;  
	public final static String URI_QUERY_USER_BOARD_LIST = "user/query_user_board";
	
	public final static int CMD_SET_USER_OPEN_CRBT = 80; 
	/**
	 * The diy/ endpoints from here on are absolute URLs and pass through getFullURL unchanged.
	 */
	public final static String URI_SET_USER_OPEN_CRBT = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/diy_open"; 
	
	public final static int CMD_SET_USER_CLOSE_CRBT = 81; 
	public final static String URI_SET_USER_CLOSE_CRBT = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/diy_close"; 
	
	public final static int CMD_UPLOAD_USER_CRBT = 82; 
	public final static String URI_UPLOAD_USER_CRBT = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/diy_upload"; 
	
	public final static int CMD_SEND_VERIFY_CODE = 83; 
	public final static String URI_SEND_VIRIFY_CODE = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/send_verify_code"; 
	
	public final static int CMD_CHECK_VERIFY_CODE = 84; 
	public final static String URI_CHECK_VIRIFY_CODE = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/verify_code"; 
	
	public final static int CMD_QUERY_USER_NOREAD_COUNT = 70;
	public final static String URI_QUERY_USER_NOREAD_COUNT = "user/query_noread_count";
	
	public final static int CMD_QUERY_TRENDS_NOREAD_COUNT = 71;
	public final static String URI_QUERY_TRENDS_NOREAD_COUNT = "user/query_trends_noread_by_user";
	
	public final static int CMD_QUERY_TRENDS_WORKS_LIST = 72;
	public final static String URI_QUERY_TRENDS_WORKS_LIST = "works/query_works_trends_list";
	
	public final static int CMD_FIND_PHONE_FROM_IMSI = 73; 
	public final static String URI_FIND_PHONE_FROM_IMSI = 
			"http://203.0.113.10:9898/mobile-kalaok-imusic/user/find_phonenumber_imsi"; 
	
	public final static int CMD_QUERY_USER_RANKING = 69; 
	public final static String URI_QUERY_USER_RANKING = "user/query_rank_no"; 
	
	public final static int CMD_QUERY_SYSTEM_NOTIFY = 65; 
	public final static String URI_QUERY_SYSTEM_NOTIFY = "user/query_system_info"; 
	
	public final static int CMD_HELP_INFO = 66; 
	/**
	 * The three help pages are HTML resources resolved like commands: id 66 gives base +
	 * "/resources/help/help.html", and 67 and 68 follow the same pattern.
	 */
	public final static String URI_HELP_INFO = "resources/help/help.html"; 
	
	public final static int CMD_HELP_ABOUT = 67; 
	public final static String URI_HELP_ABOUT = "resources/help/about.html"; 
	
	public final static int CMD_HELP_COPYRIGHT = 68; 
	public final static String URI_HELP_COPYRIGHT = "resources/help/copyright.html"; 
	
	public final static int CMD_QUERY_USER_IS_ATTENTION = 78; 
	public final static String URI_QUERY_USER_IS_ATTENTION = "user/check_if_follow"; 
	
	public final static int CMD_QUERY_USER_IS_CRBTED = 79; 
	/**
	 * Absolute diy/ URL like the open, close and upload ones, although it is declared among the
	 * relative user queries.
	 */
	public final static String URI_QUERY_USER_IS_CRBTED = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/query_diy_business";  
	
	public final static int CMD_GET_FILE_LENGTH = 94;
	public final static String URL_CMD_GET_PATH_LENGTH = "works/query_file_length"; 
	
	public final static int CMD_QUERY_WORKS_BY_TYPE = 132;  
	public final static String URI_QUERY_WORKS_BY_TYPE = "works/query_works_by_type_code";

	public final static int CMD_QUERY_BOARD_LOGO_LIST = 133;  
	public final static String URI_QUERY_BOARD_LOGO_LIST = "works/query_board_top_logo_list";
	
	public final static int CMD_QUERY_IS_CRBT_USER = 134;
	public final static String URI_QUERY_IS_CRBT_USER = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/is_crbt_user";
	
	public final static int CMD_SEND_SUBSCRIBE_SMS = 135;
	public final static String URI_SEND_SUBSCRIBE_SMS = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/send_subscribe_sms";
	
	public final static int CMD_ORDING_SUBSCRIBE = 136;
	public final static String URI_ORDING_SUBSCRIBE = "http://203.0.113.10:9898/mobile-kalaok-imusic/diy/subscribe";
	
	public final static int CMD_POPULARIZE_LIST = 120;
	public final static String URL_CMD_POPULARIZE_LIST =
			"activity_module/query_activity_list";
	
	public final static int CMD_POPULARIZE_ZONE = 121; 
	public final static String URL_CMD_POPULARIZE_ZONE = "activity_module/query_activity_zone_list"; 
	
	public final static int CMD_POPULARIZE_ENTRIES = 122; 
	public final static String URL_CMD_POPULARIZE_ENTRIES = "activity_module/query_activity_zone_works"; 
	
	public final static int CMD_SING_UP_FOR = 123;
	public final static String URL_CMD_SING_UP_FOR = "activity_module/sing_up_activity";
	
	public final static int CMD_ACTIVED_USER = 125;
	public final static String URL_CMD_ACTIVED_USER = "activity_module/activate_user";
	
	public final static int CMD_CHECK_USER = 126;
	public final static String URL_CMD_CHECK_USER = "activity_module/query_if_activate";
	
	public final static int CMD_POPULARIZE_VOTE = 124;
	public final static String URL_CMD_POPULARIZE_VOTE =
			"activity_module/vote";
	
	/**
	 * Ids 127 and 128 have no path and no map entry, so getCommandURL returns null for them.
	 */
	public final static int CMD_POPULARIZE_SYNOPSIS = 127;  
	
	public final static int CMD_POPULARIZE_RILES = 128;  
	
	public final static int CMD_INVOLVED_ACTIVITYS = 129;
	public final static String URL_CMD_INVOLVED_ACTIVITYS = 
			"activity_module/query_user_activitys";
	
	public final static int CMD_HOME_POPULARIZE_LOGO = 130;
	/**
	 * Same path string as URL_CMD_QUERY_HOME_LOGOS, so ids 130 and 205 resolve to one URL.
	 */
	public final static String URL_CMD_HOME_POPULARIZE_LOGO = 
			"activity_module/query_activity_logos";
	
	public final static int CMD_QUERY_WORKS_TYPE = 131;
	public final static String URI_QUERY_WORKS_TYPE = "works/query_works_types";
	
	public final static int CMD_QUERY_ALL_WORKS_LISST = 200;
	public final static String URI_QUERY_ALL_WORKS_LIST = "works/query_all_works"; 
	
	public final static int CMD_QUERY_POPULARIZE_MUSIC_LIST = 201;
	public final static String URL_CMD_QUERY_POPULARIZE_MUSIC_LIST =
			"activity_module/query_activity_restrict_songs";
	
	public final static int CMD_QUERY_DEL_NOTIFY = 202; 
	public final static String URL_CMD_QUERY_DEL_NOTIFY = "user/delete_system_info"; 
	
	public final static int CMD_QUERY_REPORT = 203; 
	public final static String URL_CMD_QUERY_REPORT = "tip/song_error_tip"; 
	
	public final static int CMD_QUERY_DAILY_STAR = 204; 
	public final static String URL_CMD_QUERY_DAILY_STAR = "works/query_star_day_works"; 

	public final static int CMD_QUERY_HOME_LOGOS = 205; 
	public final static String URL_CMD_QUERY_HOME_LOGOS = "activity_module/query_activity_logos";
	
	public final static int CMD_QUERY_ACTIVITY_MAKE = 206; 
	public final static String URL_CMD_QUERY_ACTIVITY_MAKE = 
			"activity_module/query_activity_make_if_start";

	public final static int CMD_REGISTE_VISITOR = 212;
	public final static String URI_REGISTE_VISITOR = "user/register_visitor";

	public final static int CMD_REGISTE_WEIBO = 213;
	public final static String URI_REGISTE_WEIBO = "user/register_weibo";
	
	public final static int CMD_QUERY_WORKS_TRENDS = 207;
	public final static String URI_QUERY_WORKS_TRENDS = "trends/user_works_trends";
	
	//作品动态中评论列表
	public final static int CMD_QUERY_COMMENT_TRENDS = 208;
	public final static String URI_QUERY_COMMENT_TRENDS = "trends/user_comment_trends";
	
	public final static int CMD_QUERY_PARAMTER_VALUE = 209;
	/**
	 * This path has no group segment, so it resolves to base + "/query_system_paramter_value"
	 * directly under the server root.
	 */
	public final static String URI_QUERY_PARAMTER_VALUE = "query_system_paramter_value";
	
	public final static int CMD_KB_EXCHANGER_FLOWER = 210;
	public final static String URI_KB_EXCHANGER_FLOWER = "exchange/kb_exchange_flower";
	
	public final static int CMD_EDIT_USER_PROVINCE = 211;
	public final static String URI_EDIT_USER_PROVINCE = "user/edit_user_province";
//	文件上传接口
	public final static int CMD_UPLOAD_FILE = 237;
	/**
	 * Absolute upload target, stored unchanged and not tied to SERVER_HOST.
	 */
	public final static String URI_UPLOAD_FILE = "http://203.0.113.10:9898/mobile-kalaok-imusic/works/point_upload_works"; 
	
	public final static int CMD_HOME_TAG = 238;
	public final static String URL_CMD_HOME_TAG = "user/query_user_note";
	
	//家长评星产品——声乐教学专区
	public final static int CMD_FIND_SOUND_TEACHER_HOME = 215;
	public final static String URL_CMD_FIND_SOUND_TEACHER_HOME = "activity_module/query_activity_teacher_remark";
	public final static int CMD_FIND_SOUND_TEACHER_VOTE = 216;
	public final static String URL_CMD_FIND_SOUND_TEACHER_VOTE = "activity_module/teacher_remark_vote";
	
	//作品描述非法或不规范内容上报
	public final static int CMD_KALAOK_INFORM = 217;
	public final static String URI_KALAOK_INFORM = "tip/tip_user_works";
	
	//家长评星产品——声乐教学专区
	public final static int CMD_QUERY_SAY_STAR = 218;
	public final static String URL_CMD_QUERY_SAY_STAR = "activity_module/query_star_list";
	
	public final static int CMD_QUERY_CHILDREN_MV = 219;
	/**
	 * The children-song endpoints use a different absolute host and port from SERVER_HOST.
	 * getFullURL leaves them intact, so moving SERVER_HOST does not move them.
	 */
	public final static String URL_CMD_QUERY_CHILDREN_MV = "http://203.0.113.20:8180/ack/player_info";
	
	public final static int CMD_QUERY_CHILDREN_MV_VOTE = 220;
	public final static String URL_CMD_QUERY_CHILDREN_MV_VOTE = "http://203.0.113.20:8180/ack/player_vote";
	//儿童歌词产品投票电话写入接口
	public final static int CMD_QUERY_CHILDREN_MV_VOTE_PHONE = 221;
	public final static String URL_CMD_QUERY_CHILDREN_MV_VOTE_PHONE = "http://203.0.113.20:8180/ack/insert_user_phone";
//	儿童歌曲查询电话接口
	public final static int CMD_QUERY_CHILDREN_MV_GET_PHONE = 222;
	public final static String URL_CMD_QUERY_CHILDREN_MV_GET_PHONE = "http://203.0.113.20:8180/ack/query_user_phone";
//	根据歌曲名 作者等查询歌曲接口
	public final static int CMD_QUERY_CHILDREN_MV_SEARCH = 223;
	public final static String URL_CMD_QUERY_CHILDREN_MV_SEARCH = "http://203.0.113.20:8180/ack/query_player_info";
	
	public final static int CMD_QUERY_HOME_RECOMMEND = 224;
	public final static String URI_QUERY_HOME_RECOMMEND= "home/query_home_recommend";
	//注册ack用户
	public final static int CMD_REGIST_ACK_USER = 225;
	public final static String URI_REGIST_ACK_USER = "user/register_ack_user";
	//查询验证答案
	public final static int CMD_QUERY_QUESTION_ANSWER = 226;
	public final static String URI_QUERY_QUESTION_ANSWER = "user/query_user_question";
	//修改用户名密码
	public final static int CMD_EDIT_USERNAME_PASSWORD = 227;
	public final static String URI_EDIT_USERNAME_PASSWORD = "user/edit_user_Name_and_pwd";
	
	public final static int CMD_N_QUERY_USER_SONG_BY_CODE = 231;
	public final static String URI_N_QUERY_USER_SONG_BY_CODE = "works/query_user_work_by_song_code"; 
//	查询歌曲上榜信息
	public final static int CMD_N_QUERY_SONG_BY_CODE = 232;
	public final static String URI_N_QUERY_SONG_BY_CODE = "works/query_works_by_song_code"; 
	
	public final static int CMD_N_QUERY_RECOMMEND_BY_TYPE = 233;
	public final static String URI_N_QUERY_RECOMMENDS_BY_TYPE = "home/query_recommends_by_type"; 
//	查询勋章
	public final static int CMD_ACHIEVEMENT = 234;
	public final static String URL_CMD_ACHIEVEMENT = "user/query_achievement_info"; 
	
	public final static int CMD_PLAYING_VOTE = 239;
	public final static String URL_CMD_PLAYING_VOTE = "activity_module/query_works_activity_info";
// 城市编码
	public final static int CMD_QUERY_SYSTEM_PROVINCE = 257;
	public final static String URI_QUERY_SYSTEM_PROVINCE = "system/province_city_restrict";
//	搜索框联想词条
	public final static int CMD_SEACH_KEY_RECOMMEND = 240;
	public final static String URI_SEACH_KEY_RECOMMEND = "search/recommend_key"; 
//	搜索框联想词记录
	public final static int CMD_INSEART_SEARCH_KEY = 241;
	public final static String URI_INSEART_SEARCH_KEY = "search/add_search_log"; 
//	页面访问统计
	public final static int CMD_STATISTICS_PAGE= 242;
	public final static String URL_CMD_STATISTICS_PAGE = "report/page_access_info";
//	用户操作统计
	public final static int CMD_STATISTICS_ACTION= 243;
	public final static String URL_CMD_STATISTICS_ACTION = "report/site_click_info";
	// 获取系统时间
	public final static int CMD_GET_REMOTE_TIME = 244;
	public final static String URI_GET_REMOTE_TIME = "activity_module/query_current_time";
	
	public final static int CMD_QUERY_CHAT_RULE = 245;
	public final static String URI_QUERY_CHAT_RULE = "user/select_message_rule";
	
	public final static int CMD_UPDATE_CHAT_RULE = 256;
	public final static String URI_UPDATE_CHAT_RULE = "user/update_message_rule";
	
    //参演区作品详情
	public final static int CMD_QUERY_USER_WORKS = 258;
	public final static String URI_QUERY_USER_WORKS = "works/query_user_works";
	
	//歌手通票投票详情
	public final static int CMD_QUERY_VOTER_LIST = 1001;
	/**
	 * The two voting endpoints also live on their own absolute host and port and are unaffected by
	 * SERVER_HOST.
	 */
	public final static String URI_QUERY_VOTER_LIST = "http://203.0.113.20:8580/vote-system/player/info";
	
	//歌手通票投票
	public final static int CMD_VOTER_VOTE = 1002;
	public final static String URI_VOTER_VOTE = "http://203.0.113.20:8580/vote-system/player/vote";
	
	
	/**
	 * Cache mapping command id to full URL. It stays null until the first getCommandURL call,
	 * which fills it from loadCommandURL and reuses it afterwards. Being protected and static, it
	 * can also be read or replaced by subclasses.
	 */
	protected static HashMap<Integer, String> m_hashCommandURL = null;
	/**
	 * Builds a fresh map on every call by running each registered path through getFullURL. Only
	 * ids put here resolve later; constants declared above but not added (such as the
	 * background-picture ids or the URI_SY_ URLs) are unreachable through getCommandURL. The order
	 * of the puts does not matter, except that an id put twice keeps the later URL.
	 */
	protected static HashMap<Integer, String> loadCommandURL() {
		HashMap<Integer, String> hashCommandURL = new HashMap<Integer, String>();
		hashCommandURL.put(CMD_APP_MULT_CMD, KalaOKProtocol.getFullURL(URI_APP_MULT_CMD));
		hashCommandURL.put(CMD_USER_REGISTE, KalaOKProtocol.getFullURL(URI_USER_REGISTE));
		hashCommandURL.put(CMD_USER_LOGIN, KalaOKProtocol.getFullURL(URI_USER_LOGIN));
		hashCommandURL.put(CMD_QUERY_USER_INFO, KalaOKProtocol.getFullURL(URI_QUERY_USER_INFO));
		hashCommandURL.put(CMD_MODIFY_USER_INFO, KalaOKProtocol.getFullURL(URI_MODIFY_USER_INFO));
		hashCommandURL.put(CMD_QUERY_PLAYER_INFO, KalaOKProtocol.getFullURL(URI_QUERY_PLAYER_INFO));
		hashCommandURL.put(CMD_QUERY_ACHIEVEMENT, KalaOKProtocol.getFullURL(URI_QUERY_ACHIEVEMENT));
		hashCommandURL.put(CMD_FOLLOW_USER, KalaOKProtocol.getFullURL(URI_FOLLOW_USER));
		hashCommandURL.put(CMD_QUERY_FOLLOW_LIST, KalaOKProtocol.getFullURL(URI_QUERY_FOLLOW_LIST));
		hashCommandURL.put(CMD_QUERY_FANS_LIST, KalaOKProtocol.getFullURL(URI_QUERY_FANS_LIST));
		hashCommandURL.put(CMD_UPLOAD_PICTURE, KalaOKProtocol.getFullURL(URI_UPLOAD_PICTURE));
		hashCommandURL.put(CMD_DELETE_PICTURE, KalaOKProtocol.getFullURL(URI_DELETE_PICTURE));
		hashCommandURL.put(CMD_QUERY_PICTURE_LIST, KalaOKProtocol.getFullURL(URI_QUERY_PICTURE_LIST));

		
		//作品动态中评论列表
		hashCommandURL.put(CMD_QUERY_COMMENT_TRENDS, KalaOKProtocol.getFullURL(URI_QUERY_COMMENT_TRENDS));
//	 	K币兑换鲜花接口
		hashCommandURL.put(CMD_KB_EXCHANGER_FLOWER, KalaOKProtocol.getFullURL(URI_KB_EXCHANGER_FLOWER));
//	 	查询参数接口
		hashCommandURL.put(CMD_QUERY_PARAMTER_VALUE, KalaOKProtocol.getFullURL(URI_QUERY_PARAMTER_VALUE));
		
		hashCommandURL.put(CMD_QUERY_TOPIC_CLASS, KalaOKProtocol.getFullURL(URI_QUERY_TOPIC_CLASS));
		hashCommandURL.put(CMD_QUERY_ALL_TOPIC, KalaOKProtocol.getFullURL(URI_QUERY_ALL_TOPIC));
		hashCommandURL.put(CMD_QUERY_TOPIC, KalaOKProtocol.getFullURL(URI_QUERY_TOPIC));
		hashCommandURL.put(CMD_QUERY_SONG_LIST, KalaOKProtocol.getFullURL(URI_QUERY_SONG_LIST));
		hashCommandURL.put(CMD_QUERY_SONG_INFO, KalaOKProtocol.getFullURL(URI_QUERY_SONG_INFO));
		hashCommandURL.put(CMD_SPELL_SEARCH, KalaOKProtocol.getFullURL(URI_SPELL_SEARCH));
		hashCommandURL.put(CMD_SEARCH_SINGER, KalaOKProtocol.getFullURL(URI_SEARCH_SINGER));
		hashCommandURL.put(CMD_SEARCH_SONG, KalaOKProtocol.getFullURL(URI_SEARCH_SONG));
		hashCommandURL.put(CMD_QUERY_SONG_FROM_SINGER, KalaOKProtocol.getFullURL(URI_QUERY_SONG_FROM_SINGER));
		hashCommandURL.put(CMD_UPLOAD_WORKS, KalaOKProtocol.getFullURL(URI_UPLOAD_WORKS));
		hashCommandURL.put(CMD_QUERY_WORKS_INFO, KalaOKProtocol.getFullURL(URI_QUERY_WORKS_INFO));
		hashCommandURL.put(CMD_QUERY_WORKS_LIST, KalaOKProtocol.getFullURL(URI_QUERY_WORKS_LIST));
		hashCommandURL.put(CMD_DELETE_WORKS, KalaOKProtocol.getFullURL(URI_DELETE_WORKS));
		hashCommandURL.put(CMD_COMMENT_WORKS, KalaOKProtocol.getFullURL(URI_COMMENT_WORKS));
		hashCommandURL.put(CMD_COMMENT_REPLY, KalaOKProtocol.getFullURL(URI_COMMENT_REPLY));
		hashCommandURL.put(CMD_QUERY_WORKS_COMMENT, KalaOKProtocol.getFullURL(URI_QUERY_WORKS_COMMENT));
		hashCommandURL.put(CMD_QUERY_COMMENT_REPLY, KalaOKProtocol.getFullURL(URI_QUERY_COMMENT_REPLY));
		hashCommandURL.put(CMD_ENCOURAGE_WORKS, KalaOKProtocol.getFullURL(URI_ENCOURAGE_WORKS));
		hashCommandURL.put(CMD_CHALLENGE_LAUNCH, KalaOKProtocol.getFullURL(URI_CHALLENGE_LAUNCH));
		hashCommandURL.put(CMD_QUERY_CHALLENGE, KalaOKProtocol.getFullURL(URI_QUERY_CHALLENGE));
		hashCommandURL.put(CMD_QUERY_CHALLENGE_LIST, KalaOKProtocol.getFullURL(URI_QUERY_CHALLENGE_LIST));
		hashCommandURL.put(CMD_QUERY_HIS_CHALLENGE_LIST, KalaOKProtocol.getFullURL(URI_QUERY_HIS_CHALLENGE_LIST));
		hashCommandURL.put(CMD_CHALLENGE_VOTE, KalaOKProtocol.getFullURL(URI_CHALLENGE_VOTE));
		hashCommandURL.put(CMD_CHALLENGE_ALL_LIST, KalaOKProtocol.getFullURL(URI_CHALLENGE_ALL_LIST));
		hashCommandURL.put(CMD_BIND_ACCOUNT, KalaOKProtocol.getFullURL(URI_BIND_ACCOUNT));
		hashCommandURL.put(CMD_QUERY_HOT_WORKS, KalaOKProtocol.getFullURL(URI_QUERY_HOT_WORKS));
		hashCommandURL.put(CMD_QUERY_HOT_AUTHOR, KalaOKProtocol.getFullURL(URI_QUERY_HOT_AUTHOR));
		hashCommandURL.put(CMD_FIND_PERSON, KalaOKProtocol.getFullURL(URI_FIND_PERSON));
		hashCommandURL.put(CMD_QUERY_WORKS_DETAIL_LIST, KalaOKProtocol.getFullURL(URI_QUERY_WORKS_DETAIL_LIST));
		hashCommandURL.put(CMD_QUERY_NEWEST, KalaOKProtocol.getFullURL(URI_QUERY_NEWEST));
		hashCommandURL.put(CMD_FIND_OPPONENT_WORKS, KalaOKProtocol.getFullURL(URI_FIND_OPPONENT_WORKS));
		hashCommandURL.put(CMD_LISTEN_WORKS, KalaOKProtocol.getFullURL(URI_LISTEN_WORKS));
		hashCommandURL.put(CMD_SET_WORKS_SHARE, KalaOKProtocol.getFullURL(URI_SET_WORKS_SHARE));
		hashCommandURL.put(CMD_GET_RECOMMEND, KalaOKProtocol.getFullURL(URI_GET_RECOMMEND));
		hashCommandURL.put(CMD_FIND_RINGID, KalaOKProtocol.getFullURL(URI_FIND_RINGID));
		hashCommandURL.put(CMD_FIND_PHONE_NUMBER, KalaOKProtocol.getFullURL(URI_FIND_PHONE_NUMBER));
		hashCommandURL.put(CMD_UPDATE_VERSION, KalaOKProtocol.getFullURL(URI_UPDATE_VIERSION));
		hashCommandURL.put(CMD_MESSAGE_SUGGESTION, KalaOKProtocol.getFullURL(URI_MESSAGE_SUGGESTION));
		hashCommandURL.put(CMD_GET_RESPONSE_MESSAGE, KalaOKProtocol.getFullURL(URI_GET_RESPONSE_MESSAGE));
		hashCommandURL.put(CMD_MV_MATCH_SIGN_UP, KalaOKProtocol.getFullURL(URI_MV_MATCH_SIGN_UP));
		hashCommandURL.put(CMD_MV_MATCH_UPLOAD, KalaOKProtocol.getFullURL(URI_MV_MATCH_UPLOAD));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_AUTHOR_LIST, KalaOKProtocol.getFullURL(URI_MV_MATCH_QUERY_AUTHOR_LIST));
		hashCommandURL.put(CMD_MV_MATCH_VOTE, KalaOKProtocol.getFullURL(URI_MV_MATCH_VOTE));
		hashCommandURL.put(CMD_MV_MATCH_DELETE, KalaOKProtocol.getFullURL(URI_MV_MATCH_DELETE));
		hashCommandURL.put(CMD_MV_MATCH_COMMENT_WORKS, KalaOKProtocol.getFullURL(URI_MV_MATCH_COMMENT_WORKS));
		hashCommandURL.put(CMD_MV_MATCH_COMMENT_REPLY, KalaOKProtocol.getFullURL(URI_MV_MATCH_COMMENT_REPLY));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_WORKS_COMMENT, KalaOKProtocol.getFullURL(URI_MV_MATCH_QUERY_WORKS_COMMENT));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_COMMENT_REPLY, KalaOKProtocol.getFullURL(URI_MV_MATCH_QUERY_COMMENT_REPLY));
		hashCommandURL.put(CMD_MV_MATCH_MODIFY_SIGN_UP, KalaOKProtocol.getFullURL(URI_MV_MATCH_MODIFY_SIGN_UP));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_SIGN_UP, KalaOKProtocol.getFullURL(URI_MV_MATCH_QUERY_SIGN_UP));
		hashCommandURL.put(CMD_MV_MATCH_SET_WORKS_SHARE, KalaOKProtocol.getFullURL(URI_MV_MATCH_SET_WORKS_SHARE));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_RECOMMEND_WORKS, KalaOKProtocol.getFullURL(URI_MV_MATCH_QUERY_RECOMMEND_WORKS));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_GAMEING_WORKS, KalaOKProtocol.getFullURL(URI_MV_MATCH_QUERY_GAMEING_WORKS));
		hashCommandURL.put(CMD_MV_MATCH_MANAGER_LOGIN, KalaOKProtocol.getFullURL(URI_MV_MATCH_MANAGER_LOGIN));
		//活动规则访问的接口
		hashCommandURL.put(CMD_ACTIVITY_QUERY_RULE, KalaOKProtocol.getFullURL(URI_ACTIVITY_QUERY_RULE));
		
		//区背景图
		hashCommandURL.put(CMD_ZONE_BG_CHANGED, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_ZONE_BG_CHANGED));
		// No dedicated path: this id and CMD_HOT_HOME and CMD_QUERY_MAIN_BOARD below all store
		// base + "/works/query_board".
		hashCommandURL.put(CMD_NEW_HOME, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_MAIN_BOARD));
		hashCommandURL.put(CMD_HOT_TOP_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_HOT_TOP_LIST));
		//热门接口
		hashCommandURL.put(CMD_HOT_HOME, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_MAIN_BOARD));
		hashCommandURL.put(CMD_QUERY_MAIN_BOARD, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_MAIN_BOARD));
		hashCommandURL.put(CMD_SUBJECT_HOME, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_SUBJECT_HOME));
		hashCommandURL.put(CMD_USER_REMOVE_BIND, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_USER_REMOVE_BIND));
		//首页歌曲搜索接口
		hashCommandURL.put(CMD_SEARCH_HOME, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_SEARCH_HOME));
		//主题歌曲的接口
		hashCommandURL.put(CMD_SUBJECT, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_SUBJECT));
		//未读评论数
		hashCommandURL.put(CMD_QUERY_NOREAD_COMMEND, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_UNREAD_HOME));
		//未读评论数
		hashCommandURL.put(CMD_UNREAD_HOME, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_UNREAD_HOME));
		// From here the puts are grouped loosely by feature. Grouping is only for reading; lookups
		// depend solely on the key.
		hashCommandURL.put(CMD_QUERY_BOUND_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_BOUND_LIST));
		hashCommandURL.put(CMD_QUERY_USER_BOARD_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_USER_BOARD_LIST));
	
		hashCommandURL.put(CMD_QUERY_ALL_SONG_BY_SPELL, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_ALL_SONG_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_SINGER_BY_SPELL, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_ALL_SINGER_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_TOPIC_SONG_CODE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_ALL_TOPIC_SONG_CODE));
		// The three _EX puts repeat the paths of the three puts above under different ids, so each
		// pair of ids returns identical strings.
		hashCommandURL.put(CMD_QUERY_ALL_SONG_BY_SPELL_EX, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_ALL_SONG_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_SINGER_BY_SPELL_EX, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_ALL_SINGER_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_TOPIC_SONG_CODE_EX, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_ALL_TOPIC_SONG_CODE));
		
		hashCommandURL.put(CMD_QUERY_SYSTEM_NOTIFY, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_SYSTEM_NOTIFY));
		//查用户排行
		hashCommandURL.put(CMD_QUERY_USER_RANKING, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_USER_RANKING));
		//未读数量
		hashCommandURL.put(CMD_QUERY_USER_NOREAD_COUNT, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_USER_NOREAD_COUNT));
		hashCommandURL.put(CMD_QUERY_TRENDS_NOREAD_COUNT, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_TRENDS_NOREAD_COUNT));
		hashCommandURL.put(CMD_QUERY_TRENDS_WORKS_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_TRENDS_WORKS_LIST));
		
		// Absolute URL, copied into the map unchanged.
		hashCommandURL.put(CMD_FIND_PHONE_FROM_IMSI,
				KalaOKProtocol.getFullURL(KalaOKProtocol.URI_FIND_PHONE_FROM_IMSI));
		
		//帮助信息、关于信息、版权信息
		hashCommandURL.put(CMD_HELP_INFO, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_HELP_INFO));
		hashCommandURL.put(CMD_HELP_ABOUT, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_HELP_ABOUT));
		hashCommandURL.put(CMD_HELP_COPYRIGHT, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_HELP_COPYRIGHT));
		
		//用户是否关注了某人
		hashCommandURL.put(CMD_QUERY_USER_IS_ATTENTION, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_USER_IS_ATTENTION));
		//是否开通了彩铃
		hashCommandURL.put(CMD_QUERY_USER_IS_CRBTED, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_USER_IS_CRBTED));
		hashCommandURL.put(CMD_SET_USER_OPEN_CRBT, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_SET_USER_OPEN_CRBT));
		hashCommandURL.put(CMD_SET_USER_CLOSE_CRBT, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_SET_USER_CLOSE_CRBT));
		hashCommandURL.put(CMD_SEND_VERIFY_CODE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_SEND_VIRIFY_CODE));
		hashCommandURL.put(CMD_CHECK_VERIFY_CODE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_CHECK_VIRIFY_CODE));
		hashCommandURL.put(CMD_UPLOAD_USER_CRBT, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_UPLOAD_USER_CRBT));
		hashCommandURL.put(CMD_GET_FILE_LENGTH, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_GET_PATH_LENGTH));
		hashCommandURL.put(CMD_QUERY_BOARD_LOGO_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_BOARD_LOGO_LIST));
		hashCommandURL.put(CMD_QUERY_WORKS_TYPE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_WORKS_TYPE));
		hashCommandURL.put(CMD_QUERY_WORKS_BY_TYPE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_WORKS_BY_TYPE));
		
		//活动
		hashCommandURL.put(CMD_POPULARIZE_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_POPULARIZE_LIST));
		hashCommandURL.put(CMD_POPULARIZE_ZONE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_POPULARIZE_ZONE));
		hashCommandURL.put(CMD_POPULARIZE_ENTRIES, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_POPULARIZE_ENTRIES));
		hashCommandURL.put(CMD_SING_UP_FOR, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_SING_UP_FOR));
		hashCommandURL.put(CMD_CHECK_USER, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_CHECK_USER));
		hashCommandURL.put(CMD_ACTIVED_USER, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_ACTIVED_USER));
		hashCommandURL.put(CMD_POPULARIZE_VOTE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_POPULARIZE_VOTE));
		hashCommandURL.put(CMD_INVOLVED_ACTIVITYS, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_INVOLVED_ACTIVITYS));
		hashCommandURL.put(CMD_HOME_POPULARIZE_LOGO, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_HOME_POPULARIZE_LOGO));
		hashCommandURL.put(CMD_QUERY_ALL_WORKS_LISST, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_ALL_WORKS_LIST));
		//返回录制歌曲列表 
		hashCommandURL.put(CMD_QUERY_POPULARIZE_MUSIC_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_POPULARIZE_MUSIC_LIST));
 
		hashCommandURL.put(CMD_QUERY_DEL_NOTIFY, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_DEL_NOTIFY));
		 
		hashCommandURL.put(CMD_QUERY_REPORT, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_REPORT));	 
		 
		hashCommandURL.put(CMD_QUERY_DAILY_STAR, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_DAILY_STAR));

		hashCommandURL.put(CMD_QUERY_HOME_LOGOS, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_HOME_LOGOS));	
		hashCommandURL.put(CMD_QUERY_ACTIVITY_MAKE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_ACTIVITY_MAKE));			
		
		// These three subscription entries are absolute diy/ URLs and bypass SERVER_HOST.
		hashCommandURL.put(CMD_QUERY_IS_CRBT_USER, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_IS_CRBT_USER));
		hashCommandURL.put(CMD_SEND_SUBSCRIBE_SMS, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_SEND_SUBSCRIBE_SMS));
		hashCommandURL.put(CMD_ORDING_SUBSCRIBE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_ORDING_SUBSCRIBE));
		
		//查询作品动态接口
		hashCommandURL.put(CMD_QUERY_WORKS_TRENDS, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_WORKS_TRENDS));
		
		hashCommandURL.put(CMD_EDIT_USER_PROVINCE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_EDIT_USER_PROVINCE));
		
		hashCommandURL.put(CMD_REGISTE_WEIBO, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_REGISTE_WEIBO));
		
		hashCommandURL.put(CMD_REGISTE_VISITOR, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_REGISTE_VISITOR));
		
		// CMD_USERNAME_LOGON and URI_USERNAME_LOGON are declared after this method. The forward
		// reference compiles because they are static constants read inside a method body, not in a
		// field initialiser.
		hashCommandURL.put(CMD_USERNAME_LOGON, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_USERNAME_LOGON));
		
		//文件上传接口
		hashCommandURL.put(CMD_UPLOAD_FILE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_UPLOAD_FILE));
		
		// Relative path, resolving to base + "/user/query_user_note".
		hashCommandURL.put(CMD_HOME_TAG, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_HOME_TAG));
		
		 hashCommandURL.put(CMD_FIND_SOUND_TEACHER_HOME, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_FIND_SOUND_TEACHER_HOME));
		  hashCommandURL.put(CMD_FIND_SOUND_TEACHER_VOTE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_FIND_SOUND_TEACHER_VOTE));
		 
		  hashCommandURL.put(CMD_KALAOK_INFORM, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_KALAOK_INFORM));
		  hashCommandURL.put(CMD_QUERY_SAY_STAR, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_SAY_STAR));
//		儿歌
		  hashCommandURL.put(CMD_QUERY_CHILDREN_MV, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_CHILDREN_MV));
		  // The children-song entries around this put are absolute URLs on a separate host and are
		  // stored as written; this home-recommend entry is relative and gets the SERVER_HOST
		  // base.
		  hashCommandURL.put(CMD_QUERY_HOME_RECOMMEND, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_HOME_RECOMMEND));
//		ACK注册
		  hashCommandURL.put(CMD_REGIST_ACK_USER, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_REGIST_ACK_USER));
//		查询问题答案
		  hashCommandURL.put(CMD_QUERY_QUESTION_ANSWER, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_QUESTION_ANSWER));
//		儿歌投票
		  hashCommandURL.put(CMD_QUERY_CHILDREN_MV_VOTE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_CHILDREN_MV_VOTE));
//		儿歌写入电话号码
		  hashCommandURL.put(CMD_QUERY_CHILDREN_MV_VOTE_PHONE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_CHILDREN_MV_VOTE_PHONE));
//		通过电话号码查询信息
		  hashCommandURL.put(CMD_QUERY_CHILDREN_MV_GET_PHONE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_CHILDREN_MV_GET_PHONE));
//		通过歌曲名 作者 等调查询 歌曲
		  hashCommandURL.put(CMD_QUERY_CHILDREN_MV_SEARCH, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_QUERY_CHILDREN_MV_SEARCH));
//	   修改用户名和密码
		  hashCommandURL.put(CMD_EDIT_USERNAME_PASSWORD, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_EDIT_USERNAME_PASSWORD));
//		圣诞		  
		  hashCommandURL.put(CMD_CHRISTMAS, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_CHRISTMAS));
//		我的作品	  
		  hashCommandURL.put(CMD_CHRISTMAS_WORKS, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_CHRISTMAS_WORKS));
//		分享		  
		  hashCommandURL.put(CMD_CHRISTMAS_SHARE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_CHRISTMAS_SHARE));
//		同一首歌作品
		  hashCommandURL.put(CMD_N_QUERY_USER_SONG_BY_CODE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_N_QUERY_USER_SONG_BY_CODE));
//		查询歌曲上榜信息
		  hashCommandURL.put(CMD_N_QUERY_SONG_BY_CODE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_N_QUERY_SONG_BY_CODE));
		  // The recommend constant's name ends in RECOMMENDS while its id's name ends in
		  // RECOMMEND; this put is what ties id 233 to it.
		  hashCommandURL.put(CMD_N_QUERY_RECOMMEND_BY_TYPE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_N_QUERY_RECOMMENDS_BY_TYPE));
//		勋章	  
		  hashCommandURL.put(CMD_ACHIEVEMENT, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_ACHIEVEMENT));
		 
//		  城市编码
		  hashCommandURL.put(CMD_QUERY_SYSTEM_PROVINCE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_SYSTEM_PROVINCE));	 
		  
		  // The puts from here to the end are all relative except the two voting entries, which
		  // keep their own absolute host.
		  hashCommandURL.put(CMD_PLAYING_VOTE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_PLAYING_VOTE));
//		  搜索框联想词
		  hashCommandURL.put(CMD_SEACH_KEY_RECOMMEND, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_SEACH_KEY_RECOMMEND));	
//		  搜索框联想词记录
		  hashCommandURL.put(CMD_INSEART_SEARCH_KEY, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_INSEART_SEARCH_KEY));
//		  页面访问统计
		  hashCommandURL.put(CMD_STATISTICS_PAGE, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_STATISTICS_PAGE));
//		  用户行为统计
		  hashCommandURL.put(CMD_STATISTICS_ACTION, KalaOKProtocol.getFullURL(KalaOKProtocol.URL_CMD_STATISTICS_ACTION));
//		  获取系统时间 
		  hashCommandURL.put(CMD_GET_REMOTE_TIME, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_GET_REMOTE_TIME));
//		  获取私聊规则 
		  hashCommandURL.put(CMD_QUERY_CHAT_RULE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_CHAT_RULE));
//		  更新私聊规则 
		  hashCommandURL.put(CMD_UPDATE_CHAT_RULE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_UPDATE_CHAT_RULE));
//			参演区作品详情
		  hashCommandURL.put(CMD_QUERY_USER_WORKS, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_USER_WORKS)); 
		  //歌手通票投票详情
		  hashCommandURL.put(CMD_QUERY_VOTER_LIST, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_QUERY_VOTER_LIST));
		//歌手通票投票
		  hashCommandURL.put(CMD_VOTER_VOTE, KalaOKProtocol.getFullURL(KalaOKProtocol.URI_VOTER_VOTE));
		// Returns the new map without storing it. getCommandURL is what assigns it to
		// m_hashCommandURL.
		return hashCommandURL;
	}
	
	public static String getCommandURL(int nCommand) {
		if(m_hashCommandURL == null) { 
			m_hashCommandURL = loadCommandURL();
		}
		// The int is autoboxed to Integer, matching the boxed keys loadCommandURL put.
		String strURL =  m_hashCommandURL.get(nCommand);
		return strURL;
	}
	
	/**
	 * Declared after loadCommandURL but still registered there, under id 214.
	 */
	public final static int CMD_USERNAME_LOGON = 214; 
	public final static String URI_USERNAME_LOGON = "user/login_on";
	
	/**
	 * Turns the int into decimal text, so 0 becomes "0" and -1 becomes "-1"; array entries must
	 * spell codes the same way to match. It then defaults bReturnError to false.
	 */
	public static String getStatusString(Resources res, int nFromResID, int nStatus)  
	{
		return getStatusString(res, nFromResID, nStatus + "");
	}
	
	
	/**
	 * Delegates with bReturnError false, so an unmatched code yields null instead of the fallback
	 * message.
	 */
	public static String getStatusString(Resources res, int nFromResID, String strStatus) 
	{
		return getStatusString(res, nFromResID, strStatus, false);
	}
	
	/**
	 * Looks up strStatus in the string array nFromResID, whose entries have the form
	 * "code:message". It returns the message part of the first entry whose code equals strStatus,
	 * ignoring case. For example, the array {"0:OK", "1:Fail"} with status "1" returns "Fail". It
	 * returns "" when strStatus is null or empty, or when the array is empty. When nothing
	 * matches, it returns the ack_result_error string if bReturnError is true, otherwise null.
	 */
	public static String getStatusString(Resources res, int nFromResID, String strStatus, boolean bReturnError) 
	{
		// Loaded before the status check, so an invalid resource id throws
		// Resources.NotFoundException even when the status is empty.
		String[] arrayErrorMsg = res.getStringArray(nFromResID);
		String strErrorMsg = null;
		
		// An empty status is answered with "" before any matching, which differs from the null
		// returned for an unmatched non-empty code.
		if(strStatus == null || strStatus.length() == 0) 
		{
			return "";
		}
		// A null or empty array returns "" through the else branch, never the fallback error text,
		// even when bReturnError is true.
		if(arrayErrorMsg != null && arrayErrorMsg.length > 0)
		{
			// 每项格式为 "状态码:提示信息"
			Pattern pattern = Pattern.compile("(.*)\\:(.*)"); 
			// The pattern is compiled once per call, outside the loop. Its first group is greedy
			// and captures up to the last colon: "a:b:c" gives code "a:b" and message "c". So a
			// code may contain a colon but a message may not.
			for(String status : arrayErrorMsg)  
			{    
				Matcher matcher = pattern.matcher(status);
				// Entries without a colon fail to match and are skipped rather than treated as
				// errors. An entry like "5:" matches with an empty message, which is returned as
				// "" rather than null.
				if(matcher.find())
				{
					// Case-insensitive, so status "ok" matches an entry "OK:...". The code is
					// compared whole with no trimming, so an entry "1 :x" does not match status
					// "1".
					if(strStatus.equalsIgnoreCase(matcher.group(1))) 
					{
						strErrorMsg = matcher.group(2);
						// The first matching entry wins; later entries with the same code are
						// never read.
						break;
					}
				}
			}
			// The fallback applies only when no entry matched; an empty message from a real match
			// is kept.
			if(strErrorMsg == null && bReturnError)
			{
				// Generic text from R.string.ack_result_error, the same whichever array nFromResID
				// named.
				strErrorMsg = res.getString(R.string.ack_result_error);
			}
		}
		else
		{
			return "";
		}
		// A null result here means no entry matched and bReturnError was false.
		return strErrorMsg;
	}
	
}
