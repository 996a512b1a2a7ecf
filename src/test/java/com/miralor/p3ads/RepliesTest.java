/*
 * Builds each reply type from JSON with fields missing and checks the defaults that its
 * constructor fills in.
 */
package com.miralor.p3ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric, which supplies the Android org.json classes these constructors read.
 */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

	@Test
	public void missingFieldsOfTheServersRepliesTakeTheirDefaults() throws Exception {
		HandshakeResult handshake = new HandshakeResult(new JSONObject("{}"));
		assertEquals(-1, handshake.error_code);
		assertEquals("", handshake.error_message);
		assertEquals("", handshake.request_token);
		assertEquals("0", handshake.user_id);
		assertEquals(-1, handshake.popup_interval);

		GetPopupResult popup = new GetPopupResult(0, 4, P3Ads.ORIENTATION_LANDSCAPE, new JSONObject("{\"data\":{}}"));
		assertEquals(-1, popup.error_code);
		assertEquals("", popup.error_message);
		assertEquals(0, popup.campaign_id);
		assertEquals("", popup.popup_portrait_str);
		assertEquals("", popup.popup_landscape_str);
		assertEquals("", popup.link_str);
		// With no "data" object at all, the link stays null, unlike the empty string given by an
		// empty "data".
		assertNull(new GetPopupResult(0, 4, P3Ads.ORIENTATION_LANDSCAPE, new JSONObject("{}")).link_str);

		ShowMoreGamesResult games = new ShowMoreGamesResult(1, 9, new JSONObject("{\"data\":[{}]}"));
		assertEquals(-1, games.error_code);
		assertEquals("", games.error_message);
		MoreGamesData game = games.mData.get(0);
		assertEquals(0, game.id);
		assertEquals("", game.banner_str);
		assertEquals("", game.link_str);
		// A reply without a "data" list leaves mData null rather than an empty list.
		assertNull(new ShowMoreGamesResult(1, 9, new JSONObject("{}")).mData);
	}
}
