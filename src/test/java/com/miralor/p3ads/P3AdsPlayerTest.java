package com.miralor.p3ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.miralor.p3ads.unity.P3AdsPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P3AdsPlayerTest extends AdServerTestBase {

	/** The game's activity, recording what P3Ads reports to it. */
	public static class RecordingPlayer extends P3AdsPlayer {
		final List<Integer> reported = new CopyOnWriteArrayList<Integer>();

		@Override
		public boolean handleMessage(Message msg) {
			reported.add(msg.what);
			return super.handleMessage(msg);
		}
	}

	RecordingPlayer startPlayer() throws InterruptedException {
		RecordingPlayer player = Robolectric.buildActivity(RecordingPlayer.class).setup().get();
		player.P3AdsStart();
		idleUntil(() -> !player.reported.isEmpty(), 20000);
		return player;
	}

	@Test
	public void startHandsTheDeviceToTheServer() throws Exception {
		RecordingPlayer player = startPlayer();
		assertNotNull(P3Ads.getInstance());
		assertEquals(P3Ads.MSG_HANDSHAKE_SUCCESSFUL, (int) player.reported.get(0));
		String line = awaitLine("handshake uid=");
		assertTrue(line, line.contains("\"device_width\""));
	}
}
