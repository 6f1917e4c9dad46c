package com.torrono.imusic.kalaok.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvelix.tv.AppRun;
import com.torrono.imusic.kalaok.model.AdRecommendInfo;
import com.torrono.imusic.kalaok.model.UserRecommendInfo;
import com.torrono.imusic.kalaok.util.Home;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The karaoke wire format: JSONParser filling reply classes, and one HomeInterface request through LightHttp2 to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {

	@Test
	public void parserFillsNestedObjectsAndLists() {
		QueryUserInfoResponsePackage user = new QueryUserInfoResponsePackage();
		assertEquals(0, JSONParser.parse("{\"result\":0,\"m_user_info\":{\"m_user_id\":\"7\",\"m_nick_name\":\"Ann\",\"m_isBinding\":1}}", user));
		assertEquals(0, user.result);
		assertEquals("Ann", user.m_user_info.m_nick_name);
		assertEquals(1, user.m_user_info.m_isBinding);
	}

	@Test
	public void parserPicksRecommendInfoByType() {
		HomeRecommedResonpse rsp = new HomeRecommedResonpse();
		JSONParser.parse("{\"result\":0,\"m_recommendList\":[{\"m_recommendType\":1,\"m_info\":{\"m_url\":\"http://x/ad\"}},"
				+ "{\"m_recommendType\":5,\"m_info\":{\"m_userID\":\"1001\"},\"m_logo\":\"a.png\"}]}", rsp);
		assertEquals(2, rsp.m_recommendList.size());
		assertEquals("http://x/ad", ((AdRecommendInfo) rsp.m_recommendList.get(0).m_info).m_url);
		assertEquals("1001", ((UserRecommendInfo) rsp.m_recommendList.get(1).m_info).m_userID);
		assertEquals("a.png", rsp.m_recommendList.get(1).m_logo);
	}

	@Test
	public void parseReturnsTheReplysResultAndFailsOnMissingOrBadText() {
		assertEquals(1, JSONParser.parse("{\"result\":1}", new GeneralResponse()));
		GeneralResponse rsp = new GeneralResponse();
		assertEquals(255, JSONParser.parse("{\"m_other\":1}", rsp));
		assertEquals(255, rsp.result);
		assertNotEquals(0, JSONParser.parse("<html>", new GeneralResponse()));
		HomeRecommedResonpse empty = new HomeRecommedResonpse();
		JSONParser.parse("{\"result\":0}", empty);
		assertNull(empty.m_recommendList);
		JSONParser.parse("{\"result\":0}", empty, true);
		assertTrue(empty.m_recommendList.isEmpty());
	}

	@Test
	public void requestGoesThroughLightHttp2AndReplyParses() throws Exception {
		StubServer server = AppRun.server();
		final String[] reply = new String[1];
		Home.getInstance(RuntimeEnvironment.getApplication()).getHomeInterface().queryUserInfo(RuntimeEnvironment.getApplication(), "1001",
				new OnHttpResponseListener() {
					public void onException(int command, Exception e, Object tag) {
						reply[0] = "exception " + e;
					}

					public void onHttpRespondContent(int command, int code, String content, Header[] headers, Object tag) {
						reply[0] = command + " " + content;
					}
				});
		for (int i = 0; i < 100 && reply[0] == null; i++) {
			AppRun.run(50);
		}
		assertTrue(reply[0], reply[0].startsWith("3 "));
		assertEquals("1001", new JSONObject(server.last("user/query").body).getString("user_id"));
		QueryUserInfoResponsePackage user = new QueryUserInfoResponsePackage();
		JSONParser.parse(reply[0].substring(2), user);
		assertEquals(0, user.result);
		assertEquals("Alice", user.m_user_info.m_nick_name);
	}
}
