/*
 * Runs the player against a server that hands out a 1 s popup interval, so timed popups come
 * quickly. The tests check that the popups repeat, that P3AdsSetPopupSafe(false) holds them back
 * until it is set to true, and that destroying the activity stops the timer and drops a reply that
 * arrives late.
 */
package com.miralor.p3ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.miralor.p3ads.P3AdsPlayerTest.RecordingPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Timed popups and shutting down, with the stand-in server handing out a 1 s popup interval. */
@RunWith(RobolectricTestRunner.class)
public class TimedPopupTest extends AdServerTestBase {

	@Override
	int popupInterval() {
		// AdServerTestBase reads this when it starts the server before each test.
		return 1;
	}

	ActivityController<RecordingPlayer> startPlayer(boolean popupSafe) throws InterruptedException {
		ActivityController<RecordingPlayer> controller = Robolectric.buildActivity(RecordingPlayer.class).setup();
		controller.get().P3AdsStart();
		controller.get().P3AdsSetPopupSafe(popupSafe);
		assertTrue(idleUntil(() -> !controller.get().reported.isEmpty(), 20000));
		return controller;
	}

	@Test
	public void popupsComeEveryIntervalWhilePopupSafe() throws Exception {
		startPlayer(true);
		// Two requests prove that the timer repeats rather than firing once.
		assertTrue(idleUntil(() -> count("get_popup") >= 2, 20000));
		assertTrue(idleUntil(() -> P3AdsPlayerTest.popupPicture() != null && P3Ads.getInstance().mPopupWindow.isShowing(), 20000));
	}

	@Test
	public void popupSafeFalseHoldsTimedPopupsBack() throws Exception {
		RecordingPlayer player = startPlayer(false).get();
		// 4 s, four intervals, pass without a single request while the player is not popup safe.
		assertFalse(idleUntil(() -> count("get_popup") > 0, 4000));
		player.P3AdsSetPopupSafe(true);
		assertTrue(idleUntil(() -> count("get_popup") > 0, 20000));
	}

	@Test
	public void shutDownStopsTheTimerAndIgnoresLateReplies() throws Exception {
		ActivityController<RecordingPlayer> controller = startPlayer(true);
		PopupWindow window = P3Ads.getInstance().mPopupWindow;
		// The first timed request has reached the server; its reply is not handled yet.
		awaitLine("get_popup");
		// Destroying the activity shuts P3Ads down and clears its instance.
		controller.destroy();
		assertNull(P3Ads.getInstance());
		assertFalse(idleUntil(() -> count("get_popup") > 1 || count("GET /pics/") > 0, 4000));
		assertFalse(window.isShowing());
		// Only the handshake was reported; the popup reply that arrived late was ignored.
		assertEquals(1, controller.get().reported.size());
	}
}
