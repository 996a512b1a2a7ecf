package com.miralor.p3ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.miralor.p3ads.MoreGamesData;
import com.miralor.p3ads.P3Ads;
import com.miralor.p3ads.P3AdsMoreGames;
import com.miralor.p3ads.unity.P3AdsPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a Unity game's part, with Robolectric as the Android host: it launches P3AdsPlayer, calls
 * its P3Ads* methods as a game script would, and prints what the player shows. The stand-in ad
 * server must be running (example/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

	/** The game's activity; it prints what P3Ads reports to it. */
	public static class GamePlayer extends P3AdsPlayer {
		/**
		 * Set by the first report of any kind, so the example also moves on after a failed
		 * handshake or no connection.
		 */
		boolean handshakeDone;

		@Override
		public boolean handleMessage(Message msg) {
			// Codes from the length of this table upward print as numbers.
			String[] names = { "", "MSG_HANDSHAKE_SUCCESSFUL", "MSG_HANDSHAKE_ERROR", "MSG_CANNOT_CONNECT" };
			System.out.println("P3Ads reports " + (msg.what < names.length ? names[msg.what] : "" + msg.what)
					+ (msg.obj != null ? " (" + msg.arg1 + ", " + msg.obj + ")" : ""));
			handshakeDone = true;
			return super.handleMessage(msg);
		}
	}

	@Test
	public void playTheGamesPart() throws Exception {
		GamePlayer player = Robolectric.buildActivity(GamePlayer.class).setup().get();
		player.P3AdsStart();
		runUntil(() -> player.handshakeDone);

		player.P3AdsShowNextPopup();
		// The popup appears only once the server's reply is handled, so the looper must run until
		// then.
		runUntil(() -> shadowOf(player.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(player.getApplication()).getLatestPopupWindow();
		// Id 1 is the picture button of the default popup.
		ImageButton pictureButton = (ImageButton) popup.getContentView().findViewById(1);
		// The picture is set after its download, and the button has no drawable until then.
		runUntil(() -> pictureButton.getDrawable() != null);
		Bitmap picture = ((BitmapDrawable) pictureButton.getDrawable()).getBitmap();
		System.out.println("popup showing: " + popup.isShowing() + ", picture " + picture.getWidth() + "x" + picture.getHeight());

		player.P3AdsShowMoreGames();
		// Robolectric records a started activity without launching it, so the more-games screen is
		// built below from the recorded intent.
		runUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
		Intent started = shadowOf(player).getNextStartedActivity();
		P3AdsMoreGames moreGames = Robolectric.buildActivity(P3AdsMoreGames.class, started).setup().get();
		// Waits for one banner, not all of them, because a game whose banner is missing keeps a
		// null bitmap.
		runUntil(() -> hasBanner(moreGames.getListAdapter()));
		ListAdapter rows = moreGames.getListAdapter();
		System.out.println("more games: " + rows.getCount() + " rows");
		for (int i = 0; i < rows.getCount(); i++) {
			MoreGamesData row = (MoreGamesData) rows.getItem(i);
			Bitmap banner = row.getBitmap();
			System.out.println("  game " + row.getId() + ": " + (banner == null ? "no banner" : "banner " + banner.getWidth() + "x" + banner.getHeight())
					+ ", link " + row.getLink());
		}
		P3Ads.destroy();
	}

	static boolean hasBanner(ListAdapter rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (((MoreGamesData) rows.getItem(i)).getBitmap() != null) {
				return true;
			}
		}
		return false;
	}

	/** Lets the main looper run until done holds, for 20 seconds at most. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// 20 seconds in nanoseconds: 20 000 000 000.
		long end = System.nanoTime() + 20000000000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			// idle runs the work posted to the main thread, and the sleep gives background
			// downloads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
