package com.miralor.p3ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/*
 * Get pics from server
 */
class GetPicTask extends AsyncTask<PicRequest, Void, ArrayList<BitmapToCache>>
{	
	private static final String TAG = "GetPicTask";
	private int	mRequestedBy;
	private Handler mHandler;
	private int mRequestId;
	
	/*
	 * constructor
	 */
	public GetPicTask(Handler handler, int requestedBy)
	{
		mHandler = handler;
		mRequestedBy = requestedBy;
	}

	/*
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ArrayList<BitmapToCache> doInBackground(PicRequest... params)
	{
		PicRequest request = params[0];
		URL picUrl;
		String addr;
		ArrayList<BitmapToCache> result = new ArrayList<BitmapToCache>(request.size());
		mRequestId = request.mRequestId;

		for(int i = 0; i < request.size(); i++)
		{	
			// Prefixing an empty string turns a null address into the text "null" rather than
			// throwing.
			addr = "" + request.getString(i);
			boolean found = false;
			Bitmap img = null;
			
			// do we have other url's that have the same name as this one?
			for(int j = 0; j < i && !found; j++)
			{
				BitmapToCache prev = result.get(j);
				if(addr.compareTo(prev.mId) == 0)
				{
					found = true;
					img = prev.mBmp;
				}
			}
			// let's try and GET the image
			if(!found)
			{
				HttpURLConnection conn = null;
				try {
					picUrl = new URL(addr);

					conn = (HttpURLConnection) picUrl
					.openConnection();

					conn.setDoInput(true);
					conn.connect();
					final InputStream is = conn.getInputStream();

					// A failed decode or a network error leaves img null, yet an entry is still
					// added so the positions stay aligned.
					img = BitmapFactory.decodeStream(is);
					is.close();
				}
				catch (MalformedURLException e) {
					Log.w(TAG, "" + e.getMessage());
				} catch (IOException e) {
					Log.w(TAG, "" + e.getMessage());
				} finally {
					// the connection is let go whether the picture came or not
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
			result.add(new BitmapToCache(addr, img,request.getInteger(i)));
		}
		return result;
	}

	/*
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(ArrayList<BitmapToCache> result) {
		// send a message to mHandler that indicates the task has complete
		Message msg = Message.obtain(mHandler, P3Ads.MSG_PICS_RECEIVED, mRequestedBy, mRequestId, result);
		mHandler.sendMessage(msg);
		
		Log.d(TAG, "g) Sending Message " + msg + " to mHandler " + mHandler);
		// clean up
		mHandler = null;
	}
}
