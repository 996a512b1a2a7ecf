/*
 * Caches BitmapToCache objects by string key and keeps the sum of their memoryUsed values within a
 * limit. Each add or get stamps the entry with the current time. Whenever the sum goes over the
 * limit, the entry with the oldest stamp is removed, again and again, until the sum fits.
 */
package com.miralor.p3ads;

import android.text.format.Time;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class SimpleMemoryCache {
	long mTotalMemory;
	long mMaxMemory;
	HashMap<String, BitmapToCache> resources;
	
	public SimpleMemoryCache(long maxMemory) {
		mTotalMemory = 0;
		mMaxMemory = 0;
		resources = new HashMap<String, BitmapToCache>();
		// A limit of 0 or less is raised to 1.
		mMaxMemory = Math.max(1, maxMemory);
	}
	
	void add(String id, BitmapToCache obj){
		// see if this object had already a value and release it if it did.
		obj.mTime.setToNow();
		// When a key is replaced, the old entry's size is subtracted before the new one is added,
		// so each key is counted once.
		BitmapToCache old = resources.put(id, obj);
		if (old != null){
			mTotalMemory -= old.memoryUsed();
		}
		if (obj != null){
			mTotalMemory += obj.memoryUsed();
		}
		checkMemoryLimits();
	}
	
	BitmapToCache get(String id){
		BitmapToCache obj = resources.get(id);
		if (obj != null){
			obj.mTime.setToNow();
		}
		return obj;
	}
	
	
	void checkMemoryLimits(){

		Time currTime = new Time();
		currTime.setToNow();
		// find the oldest element
		long startTime = currTime.toMillis(true);
		// Example: with a limit of 100, A of size 60 used earlier and B of size 50 give a total of
		// 110, so A is dropped and 50 remains. A lone entry larger than the limit is dropped as
		// well.
		while (mTotalMemory > mMaxMemory){
			long oldestTime = startTime;
			String oldestKey = null;
			BitmapToCache oldestValue = null;
			Set<String> keys = resources.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext())
			{
				String currKey = it.next();
				BitmapToCache currValue = resources.get(currKey);
				if(currValue != null ) {
					long time = currValue.mTime.toMillis(true);
					// The first entry seen is always taken, and only a strictly older stamp
					// replaces it, so among equal stamps the map's iteration order decides which
					// entry goes.
					if (oldestTime > time || oldestKey == null){
						oldestTime = time;
						oldestKey = currKey;
						oldestValue = currValue;
					}
				}
				
			}

			if (oldestKey != null){
				if (oldestValue != null)
					mTotalMemory -= oldestValue.memoryUsed();
				resources.remove(oldestKey);
			}
		}
	}
	
	void clear(){
		resources.clear();
		mTotalMemory = 0;
	}
	
	public void setCacheSize(long size){
		mMaxMemory = Math.max(1, size);
		checkMemoryLimits();
	}
}
