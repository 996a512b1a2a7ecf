/*
 * Drives P3AdsPlayer as a Unity game would, against the ad server that AdServerTestBase starts
 * anew before each test, and checks both sides: what the popup, the more-games screen and the
 * start-up dialog show, and the lines the server prints for each call it answers. Each test starts
 * the player and waits for its first report. It then acts through the P3Ads* methods or by
 * clicking views found by id, and uses idleUntil, which runs the main looper, to wait for the
 * result. Because the server is fresh for each test, its first handshake gets uid 1 and its first
 * get_popup gets campaign 101.
 */
package com.miralor.p3ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.miralor.p3ads.unity.P3AdsPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The jobs that a Unity game starts through P3AdsPlayer, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class P3AdsPlayerTest extends AdServerTestBase {

	/** The game's activity, recording what P3Ads reports to it. */
	public static class RecordingPlayer extends P3AdsPlayer {
		/**
		 * Copy-on-write, so a wait can iterate over it while reports are being added without a
		 * ConcurrentModificationException.
		 */
		final List<Integer> reported = new CopyOnWriteArrayList<Integer>();

		@Override
		public boolean handleMessage(Message msg) {
			reported.add(msg.what);
			// Passes the message on so that P3AdsPlayer still handles it, and returns
			// P3AdsPlayer's answer.
			return super.handleMessage(msg);
		}
	}

	RecordingPlayer startPlayer() throws InterruptedException {
		RecordingPlayer player = Robolectric.buildActivity(RecordingPlayer.class).setup().get();
		player.P3AdsStart();
		// Waits for any first report, success or failure; only startHandsTheDeviceToTheServer
		// checks which one it was.
		assertTrue(idleUntil(() -> !player.reported.isEmpty(), 20000));
		return player;
	}

	/** The picture that the popup window shows, or null. */
	static Bitmap popupPicture() {
		// View id 1 is the picture button; P3Ads.getInstance() must already exist, so this is only
		// called after the player has started.
		ImageButton picture = (ImageButton) P3Ads.getInstance().mPopupWindow.getContentView().findViewById(1);
		// Null until a bitmap has been set, which lets the waits use this as a readiness test.
		return picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null;
	}

	static Bitmap showNextPopup(P3AdsPlayer player) throws InterruptedException {
		player.P3AdsShowNextPopup();
		// Waits for the picture and the showing window together, so the returned bitmap belongs to
		// a popup that is on screen.
		assertTrue(idleUntil(() -> popupPicture() != null && P3Ads.getInstance().mPopupWindow.isShowing(), 20000));
		return popupPicture();
	}

	static void click(int id) {
		// In these tests id 2 is the "Get it" button and id 3 the "Back" button of the popup.
		P3Ads.getInstance().mPopupWindow.getContentView().findViewById(id).performClick();
	}

	static Bitmap imageOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void startHandsTheDeviceToTheServer() throws Exception {
		RecordingPlayer player = startPlayer();
		assertNotNull(P3Ads.getInstance());
		assertEquals(P3Ads.MSG_HANDSHAKE_SUCCESSFUL, (int) player.reported.get(0));
		// The server logs "handshake uid=N device" followed by the params the library posted, so
		// the device fields appear in this line.
		String line = awaitLine("handshake uid=");
		assertTrue(line, line.contains("\"device_width\":") && line.contains("\"mac_address\":"));
	}

	@Test
	public void nextPopupShowsThePictureForThePortraitScreen() throws Exception {
		Bitmap picture = showNextPopup(startPlayer());
		// 240x400 is the portrait picture; the landscape one is 400 wide, as the landscape test
		// checks.
		assertEquals(240, picture.getWidth());
		assertEquals(400, picture.getHeight());
		// The server logs each picture GET with its status, so this proves that the portrait file
		// was the one fetched.
		awaitLine("GET /pics/c101_portrait.png 200");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the pictures as a device does
	public void popupButtonsReportTheDismissalAndOpenTheLink() throws Exception {
		RecordingPlayer player = startPlayer();
		showNextPopup(player);
		for (int id = 2; id <= 3; id++) { // each button shows its picture when it is not pressed
			View button = P3Ads.getInstance().mPopupWindow.getContentView().findViewById(id);
			// getCurrent() gives the drawable in use for the button's present, unpressed state.
			assertNotNull(((BitmapDrawable) button.getBackground().getCurrent()).getBitmap());
		}
		click(2); // "Get it"
		// touched=1 marks the "Get it" button; display_time is 0 because Robolectric's clock has
		// not moved since the popup showed.
		assertTrue(awaitLine("dismiss_popup").endsWith("touched=1 campaign_id=101 orientation=portrait display_time=0"));
		assertFalse(P3Ads.getInstance().mPopupWindow.isShowing());
		// "Get it" starts P3AdsWebView with the campaign's link in the "url" extra; Robolectric
		// only records the intent, so the test builds the activity itself.
		Intent web = shadowOf(player).getNextStartedActivity();
		assertEquals("https://example.com/campaign/101", web.getStringExtra("url"));
		P3AdsWebView page = Robolectric.buildActivity(P3AdsWebView.class, web).setup().get();
		// The WebView is the first child of the content frame, because P3AdsWebView sets it as its
		// whole content view.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/campaign/101", shadowOf(view).getLastLoadedUrl());

		// The server hands out campaigns in turn, so this second popup is campaign 102.
		showNextPopup(player);
		// Moves the clock 2.5 s while the popup shows; the dismissal reports this as
		// display_time=2.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		click(3); // "Back"
		assertTrue(idleUntil(() -> count("dismiss_popup") == 2, 20000));
		// touched=0 marks "Back", and a count of exactly one shows that this dismissal was
		// reported once.
		assertTrue(serverLines.toString(), count("touched=0 campaign_id=102 orientation=portrait display_time=2") == 1);
		assertFalse(P3Ads.getInstance().mPopupWindow.isShowing());
		// Unlike "Get it", "Back" opens no page.
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void sandboxForcesATimedPopup() throws Exception {
		RecordingPlayer player = startPlayer();
		player.P3AdsSetSandbox(true);
		// The server's interval is 60 s; the sandbox asks for one after about 10 s.
		assertTrue(idleUntil(() -> count("get_popup") > 0, 30000));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreGamesShowsTheRowsAndOpensATouchedGame() throws Exception {
		RecordingPlayer player = startPlayer();
		player.P3AdsShowMoreGames();
		// peek leaves the intent in the queue; the next line takes it.
		assertTrue(idleUntil(() -> shadowOf(player).peekNextStartedActivity() != null, 20000));
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(P3AdsMoreGames.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities, so the screen is built from the recorded
		// intent.
		P3AdsMoreGames screen = Robolectric.buildActivity(P3AdsMoreGames.class, intent).setup().get();
		// The server lists three games; the wait also needs row 1 to have its banner before the
		// checks run.
		assertTrue(idleUntil(() -> screen.getListAdapter().getCount() == 3
				&& ((MoreGamesData) screen.getListAdapter().getItem(1)).getBitmap() != null, 20000));
		ListAdapter rows = screen.getListAdapter();
		assertEquals(400, ((MoreGamesData) rows.getItem(0)).getBitmap().getWidth());
		assertNull(((MoreGamesData) rows.getItem(2)).getBitmap()); // its banner is missing
		assertEquals(480, imageOf((ImageView) screen.findViewById(3)).getWidth()); // the portrait header

		// Clicking the row that has no banner starts nothing and, as checked below, reports no
		// touch to the server.
		screen.getListView().performItemClick(null, 2, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.getListView().performItemClick(null, 0, 0);
		assertEquals("https://example.com/game/201", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
		// uid=1 because this test's server has handed out only one uid.
		awaitLine("more_games_touch uid=1 banner_id=201");
		assertEquals(0, count("banner_id=203"));

		// View id 1 is the "Back" button of the more-games screen; clicking it finishes the
		// screen.
		assertNotNull(((BitmapDrawable) screen.findViewById(1).getBackground().getCurrent()).getBitmap());
		screen.findViewById(1).performClick(); // "Back"
		assertTrue(screen.isFinishing());
	}

	/**
	 * The "land" qualifier gives Robolectric a landscape configuration, so P3Ads picks the
	 * landscape pictures and layout.
	 */
	@Test
	@Config(qualifiers = "land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void landscapeScreenGetsTheLandscapePictureAndLayout() throws Exception {
		RecordingPlayer player = startPlayer();
		// 400 wide is the landscape picture, against 240 for portrait.
		assertEquals(400, showNextPopup(player).getWidth());
		awaitLine("GET /pics/c101_landscape.png 200");
		click(3);
		// The dismissal carries the orientation in which the popup was shown.
		assertTrue(awaitLine("dismiss_popup").contains("orientation=landscape"));

		player.P3AdsShowMoreGames();
		assertTrue(idleUntil(() -> shadowOf(player).peekNextStartedActivity() != null, 20000));
		P3AdsMoreGames screen = Robolectric.buildActivity(P3AdsMoreGames.class, shadowOf(player).getNextStartedActivity()).setup().get();
		assertEquals(160, imageOf((ImageView) screen.findViewById(3)).getWidth()); // the side panel
		assertNotNull(((BitmapDrawable) screen.findViewById(1).getBackground().getCurrent()).getBitmap());
	}

	@Test
	public void startUpDialogShowsItsImageAndButtons() {
		// A plain P3AdsPlayer, without P3AdsStart, already shows the start-up dialog when it is
		// created.
		P3AdsPlayer player = Robolectric.buildActivity(P3AdsPlayer.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's custom view holds the image as its first child.
		ImageView image = (ImageView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(320, imageOf(image).getWidth());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Visit Site"
		// Runs what the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent site = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// "Visit Site" opens the site with ACTION_VIEW rather than through P3AdsWebView.
		assertEquals("http://www.sample-site.example", site.getDataString());

		// Shows the dialog again so that its other button can be tried.
		telnetec.custom.MessageImage.Start(player);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Close"
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());
		// "Close" dismisses the dialog and opens nothing.
		assertNull(shadowOf(player).getNextStartedActivity());
	}
}
