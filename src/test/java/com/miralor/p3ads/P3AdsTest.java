/*
 * Drives P3Ads directly, as a caller with its own Handler.Callback, against the ad server started
 * for each test. create() builds a plain activity, takes the view ids of a P3DefaultPopup and
 * starts P3Ads. Every report lands in a list, and awaitMessage waits for a code and removes the
 * first message that has it. The tests cover the handshake outcomes, raw-data requests and their
 * errors, replies that must be dropped, the picture cache and the button images.
 */
package com.miralor.p3ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;

import com.miralor.p3ads.unity.P3DefaultPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calls that a caller makes on P3Ads itself, with its own Handler.Callback. */
@RunWith(RobolectricTestRunner.class)
public class P3AdsTest extends AdServerTestBase {
	/**
	 * The ad server's default port on the loopback address.
	 */
	static final String URL = "http://127.0.0.1:18741/";

	/**
	 * Holds copies of the reported messages, because Android recycles a Message once its dispatch
	 * returns.
	 */
	final List<Message> reported = new CopyOnWriteArrayList<Message>();
	Activity activity;

	void create(String signature, String url) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		P3DefaultPopup popup = new P3DefaultPopup(activity);
		// Builds the popup config from P3DefaultPopup's own view ids so that P3Ads drives that
		// popup's view.
		P3Ads.create(activity, P3Ads.createPopupViewConfig(popup.GetView().getId(), popup.GetPopupImageButton().getId(),
				popup.GetItButton().getId(), popup.GetBackItButton().getId(), popup.GetLoading().getId(), 0, popup.GetView()),
				null, activity.findViewById(android.R.id.content), msg -> reported.add(Message.obtain(msg)),
				signature, "sandbox-shared-token", url, P3Ads.USE_DEFAULT_CACHE_SIZE);
		// start() sends the handshake; its outcome arrives later as a report.
		P3Ads.getInstance().start();
	}

	/** Creates P3Ads and waits for a successful handshake. */
	P3Ads started() throws InterruptedException {
		create("sandbox-signature", URL);
		awaitMessage(P3Ads.MSG_HANDSHAKE_SUCCESSFUL);
		return P3Ads.getInstance();
	}

	/** Waits for the next report with the given code and takes it. */
	Message awaitMessage(int what) throws InterruptedException {
		assertTrue("no message " + what, idleUntil(() -> reported.stream().anyMatch(m -> m.what == what), 20000));
		Message msg = reported.stream().filter(m -> m.what == what).findFirst().get();
		// Removing the message lets a later wait for the same code find the next one.
		reported.remove(msg);
		return msg;
	}

	@Test
	public void handshakeRefusedOrWithNoServerIsReported() throws Exception {
		create("wrong-signature", URL);
		Message refused = awaitMessage(P3Ads.MSG_HANDSHAKE_ERROR);
		assertEquals(1, refused.arg1);
		// The server refuses a wrong signature with error_code 1; P3Ads reports that code in arg1
		// and the server's message in obj.
		assertEquals("unknown signature or shared token", refused.obj);

		killServer();
		create("sandbox-signature", URL);
		// With no server listening, the handshake cannot connect at all, and this is reported
		// separately from a refusal.
		awaitMessage(P3Ads.MSG_CANNOT_CONNECT);
	}

	@Test
	public void popupRawDataCarriesThePictureForTheAskedOrientation() throws Exception {
		P3Ads ads = started();
		// 7 is the caller's request id, which comes back in the reply so that replies can be
		// matched to requests.
		ads.requestPopupRawData(7);
		PopupRawData data = (PopupRawData) awaitMessage(P3Ads.MSG_POPUP_RAW_DATA_RECEIVED).obj;
		assertEquals(7, data.getRequestId());
		assertEquals(101, data.getCampaignId());
		assertEquals("https://example.com/campaign/101", data.getLink());
		// With no orientation given, the picture follows the screen, which is portrait by default.
		assertEquals(240, data.getBitmap().getWidth()); // the portrait screen's picture

		ads.requestPopupRawData(8, P3Ads.ORIENTATION_LANDSCAPE);
		data = (PopupRawData) awaitMessage(P3Ads.MSG_POPUP_RAW_DATA_RECEIVED).obj;
		// The server rotates its campaigns, so the second request gets 102.
		assertEquals(102, data.getCampaignId());
		assertEquals(400, data.getBitmap().getWidth());
		awaitLine("GET /pics/c102_landscape.png 200");
	}

	@Test
	public void moreGamesRawDataCarriesTheGamesWithTheirBanners() throws Exception {
		started().requestMoreGamesRawData(3);
		ShowMoreGamesRawData data = (ShowMoreGamesRawData) awaitMessage(P3Ads.MSG_MORE_GAMES_RAW_DATA_RECEIVED).obj;
		assertEquals(3, data.getRequestId());
		assertEquals(3, data.getData().size());
		MoreGamesData first = data.getData().get(0);
		assertEquals(201, first.getId());
		assertEquals("https://example.com/game/201", first.getLink());
		assertEquals(80, first.getBitmap().getHeight());
		// The third game's banner is not served, so its row keeps a null bitmap.
		assertNull(data.getData().get(2).getBitmap());
	}

	@Test
	public void failedRawRequestsReportTheirId() throws Exception {
		P3Ads ads = started();
		killServer();
		ads.requestPopupRawData(5);
		// With the server gone, each raw request fails and reports its own id in arg1.
		assertEquals(5, awaitMessage(P3Ads.MSG_RAW_DATA_ERROR).arg1);
		ads.requestMoreGamesRawData(6);
		assertEquals(6, awaitMessage(P3Ads.MSG_RAW_DATA_ERROR).arg1);
	}

	@Test
	public void rawRequestsWithoutAHandshakeReportTheirId() throws Exception {
		create("wrong-signature", URL);
		P3Ads ads = P3Ads.getInstance();
		ads.requestPopupRawData(1); // before the handshake's reply
		assertEquals(1, awaitMessage(P3Ads.MSG_RAW_DATA_ERROR).arg1);
		awaitMessage(P3Ads.MSG_HANDSHAKE_ERROR);
		ads.requestMoreGamesRawData(2);
		assertEquals(2, awaitMessage(P3Ads.MSG_RAW_DATA_ERROR).arg1);
		// Both requests failed inside P3Ads; the server never saw a get_popup or get_more_games
		// line, refused or not.
		assertEquals(0, count("get_popup") + count("get_more_games"));
	}

	@Test
	public void repliesWithAnErrorCodeShowNothingAndFailRawRequests() throws Exception {
		P3Ads ads = started();
		// The new server knows none of the request tokens handed out by the old one.
		restartServer(); // every later request is refused with error_code 2 and no data
		ads.showMoreGame();
		ads.nextPopUp();
		ads.requestMoreGamesRawData(4);
		ads.requestPopupRawData(5);
		assertEquals(4, awaitMessage(P3Ads.MSG_RAW_DATA_ERROR).arg1);
		assertEquals(5, awaitMessage(P3Ads.MSG_RAW_DATA_ERROR).arg1); // the tasks answer in order
		// All four requests reached the server, and each was refused.
		assertEquals(4, count("refused: unknown request token"));
		assertFalse(ads.mPopupWindow.isShowing());
	}

	@Test
	public void repliesThatCannotBeShownAreDropped() throws Exception {
		P3Ads ads = started();
		// A popup with no picture for the portrait screen is not shown.
		GetPopupResult landscapeOnly = new GetPopupResult(0, 0, -1, new JSONObject(
				"{\"campaign_id\":103,\"data\":{\"popup_landscape_str\":\"" + URL + "pics/c101_landscape.png\"}}"));
		// Feeds the reply straight to handleMessage, as if the popup task had completed; the
		// screen is portrait, so there is nothing to show.
		ads.handleMessage(Message.obtain(null, P3Ads.MSG_GET_POPUP_REQUEST_COMPLETED, landscapeOnly));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ads.mPopupWindow.isShowing());

		// Banners that arrive after showMoreGame() has dropped their list are only cached.
		ads.showMoreGame();
		ArrayList<BitmapToCache> late = new ArrayList<BitmapToCache>();
		// A banner entry with no bitmap, as SimpleMemoryCacheTest caches for a picture that failed
		// to download.
		late.add(new BitmapToCache(URL + "pics/g201_banner.png", null, 201));
		ads.handleMessage(Message.obtain(null, P3Ads.MSG_PICS_RECEIVED, P3Ads.MORE_GAMES_WINDOW, 0, late));
		// That same object is cached under its URL, although no list remains to show it.
		assertEquals(late.get(0), ads.mImageCache.get(URL + "pics/g201_banner.png"));
	}

	@Test
	public void cachedPicturesAreReusedAfterDestroyUntilTheCacheShrinks() throws Exception {
		started().requestMoreGamesRawData(1);
		awaitMessage(P3Ads.MSG_MORE_GAMES_RAW_DATA_RECEIVED);
		// The image cache is static and survives destroy(), so the next session can reuse it.
		P3Ads.destroy();

		P3Ads ads = started();
		ads.requestMoreGamesRawData(2);
		ShowMoreGamesRawData data = (ShowMoreGamesRawData) awaitMessage(P3Ads.MSG_MORE_GAMES_RAW_DATA_RECEIVED).obj;
		assertEquals(400, data.getData().get(0).getBitmap().getWidth());
		// One GET across both sessions, because the second session took the banner from the cache.
		assertEquals(1, count("GET /pics/g201_banner.png"));
		assertEquals(2, count("GET /pics/g203_banner.png")); // no banner to keep

		// A one-byte budget cannot hold any banner, so the next request fetches the banner again.
		ads.setCacheSize(1);
		ads.requestMoreGamesRawData(3);
		awaitMessage(P3Ads.MSG_MORE_GAMES_RAW_DATA_RECEIVED);
		assertEquals(2, count("GET /pics/g201_banner.png"));
	}

	@Test
	public void buttonImagesAreReplacedFromAStream() throws Exception {
		create("sandbox-signature", URL);
		P3Ads ads = P3Ads.getInstance();
		// Each setter gets the other button's asset, so the widths below show that each button
		// took the stream passed to its own setter.
		ads.SetGetItImage(activity.getAssets().open("popup_back_btn.png"));
		ads.SetBackImage(activity.getAssets().open("popup_get_now_btn.png"));
		BitmapDrawable getIt = (BitmapDrawable) ads.mPopupWindow.getContentView().findViewById(2).getBackground();
		BitmapDrawable back = (BitmapDrawable) ads.mPopupWindow.getContentView().findViewById(3).getBackground();
		assertEquals(120, getIt.getBitmap().getWidth());
		assertEquals(160, back.getBitmap().getWidth());
	}
}
