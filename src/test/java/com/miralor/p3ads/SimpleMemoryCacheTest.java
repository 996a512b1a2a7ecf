/*
 * Checks SimpleMemoryCache's byte budget: the least recently used entries are evicted first, and a
 * re-added key is counted only once.
 */
package com.miralor.p3ads;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SimpleMemoryCacheTest {

	/** 10x10 ARGB pixels (400 bytes), a one-letter id and 16 bytes of fields: 417 bytes. */
	static BitmapToCache picture(String id) {
		// ARGB_8888 takes 4 bytes a pixel, so 10x10 pixels come to 400 bytes.
		return new BitmapToCache(id, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0);
	}

	static void aSecondLater() {
		// Spaces the accesses a second apart on Robolectric's clock, which otherwise stays still.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	@Test
	public void leastRecentlyUsedGoFirstWhileTheBudgetHolds() {
		SimpleMemoryCache cache = new SimpleMemoryCache(900);
		cache.add("a", picture("a"));
		aSecondLater();
		cache.add("b", picture("b"));
		aSecondLater();
		// Reading a leaves b as the least recently used, so b goes when adding c pushes the total
		// to 1251, over the 900 budget.
		cache.get("a");
		aSecondLater();
		cache.add("c", picture("c"));
		assertEquals(new HashSet<String>(Arrays.asList("a", "c")), cache.resources.keySet());
		// Two pictures of 417 bytes each.
		assertEquals(834, cache.mTotalMemory);

		aSecondLater();
		cache.get("c");
		// c was read last, so a is evicted to fit the single picture the budget allows.
		cache.setCacheSize(417);
		assertEquals(new HashSet<String>(Arrays.asList("c")), cache.resources.keySet());
		assertEquals(417, cache.mTotalMemory);
	}

	@Test
	public void aReAddedKeyIsCountedOnce() {
		SimpleMemoryCache cache = new SimpleMemoryCache(100);
		// A picture that failed to download is cached with no bitmap: its id and fields, 17 bytes.
		for (int i = 0; i < 3; i++) {
			cache.add("u", new BitmapToCache("u", null, 0));
		}
		// 17 bytes: the one-letter id plus 16 bytes of fields, counted once.
		assertEquals(17, cache.mTotalMemory);
		cache.setCacheSize(10);
		// A budget of 10 is below the single entry's 17 bytes, so the cache empties.
		assertEquals(0, cache.mTotalMemory);
		assertEquals(0, cache.resources.size());
	}
}
