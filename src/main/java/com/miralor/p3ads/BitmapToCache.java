package com.miralor.p3ads;

import android.graphics.Bitmap;
import android.text.format.Time;

/*
 * holds the bitmap, the id(the url) and the time it was accessed
 */
class BitmapToCache
{
	String mId;
	Bitmap mBmp;
	int mIndex;
	Time mTime;
	
	public BitmapToCache(String id, Bitmap bmp, int index)
	{
		mId = id;
		mBmp = bmp;
		mIndex = index;
		mTime = new Time();
	}
	
	private static final int POINTER_SIZE = 4; // a pointer memory allocation is 4 bytes
	public long memoryUsed()
	{
		long mem = 0;
		
		if(mBmp != null)
		{
			// Pixel bytes are row stride times height, so row padding is counted; a 100x50
			// ARGB_8888 bitmap with 400-byte rows gives 20000.
			int pixSize = mBmp.getRowBytes() * mBmp.getHeight();
			mem += pixSize;
		}
		
		if(mId != null)
		{
			// Adds one per character of the id.
			mem += mId.length();		
		}
		// A fixed 16 bytes is added for the fields, even when the bitmap or id is null.
		mem += POINTER_SIZE * 4; // 3 POINTERS and an int, each with 4 byte size
		return mem;
	}

}
