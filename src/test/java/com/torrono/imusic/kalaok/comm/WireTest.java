/*
 * Exercises JSONParser.parse on reply classes. It fills fields from matching JSON keys, including
 * nested objects and lists, and chooses the class of a recommend entry's m_info from
 * m_recommendType. Parse returns 0 for a reply whose result is 0 and 255 otherwise, and the
 * reply's own result field keeps the server's code when there is one.
 */
package com.torrono.imusic.kalaok.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrono.imusic.kalaok.model.AdRecommendInfo;
import com.torrono.imusic.kalaok.model.UserRecommendInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The karaoke wire format: JSONParser filling reply classes. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {

	@Test
	public void parserFillsNestedObjectsAndLists() {
		QueryUserInfoResponsePackage user = new QueryUserInfoResponsePackage();
		// A result of 0 gives 0 back, and the nested m_user_info is built and filled, its int
		// field from the JSON number.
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
		// Type 1 gives an AdRecommendInfo and type 5 a UserRecommendInfo, as the casts require; a
		// wrong class would throw here.
		assertEquals("http://x/ad", ((AdRecommendInfo) rsp.m_recommendList.get(0).m_info).m_url);
		assertEquals("1001", ((UserRecommendInfo) rsp.m_recommendList.get(1).m_info).m_userID);
		assertEquals("a.png", rsp.m_recommendList.get(1).m_logo);
	}

	@Test
	public void aFailedReplyParsesAs255WithItsResultKept() {
		GeneralResponse failed = new GeneralResponse();
		// A nonzero result such as 201 returns 255 while the field keeps 201; with no result key
		// at all, the field itself is set to 255.
		assertEquals(255, JSONParser.parse("{\"result\":201}", failed));
		assertEquals(201, failed.result);
		GeneralResponse rsp = new GeneralResponse();
		assertEquals(255, JSONParser.parse("{\"m_other\":1}", rsp));
		assertEquals(255, rsp.result);
		// Text that is not JSON fails as well.
		assertNotEquals(0, JSONParser.parse("<html>", new GeneralResponse()));
		HomeRecommedResonpse empty = new HomeRecommedResonpse();
		JSONParser.parse("{\"result\":0}", empty);
		assertNull(empty.m_recommendList);
		// With the third argument true, an absent list comes back empty rather than null.
		JSONParser.parse("{\"result\":0}", empty, true);
		assertTrue(empty.m_recommendList.isEmpty());
	}
}
