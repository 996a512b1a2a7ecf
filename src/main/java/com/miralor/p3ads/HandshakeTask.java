/*
 * Performs the handshake off the main thread. doInBackground posts the HandshakeParams form and
 * turns the JSON reply into a HandshakeResult. onPostExecute delivers it to the handler as
 * MSG_HANDSHAKE_COMPLETED.
 */
package com.miralor.p3ads;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * Do a handshake with the server.
 */
class HandshakeTask extends AsyncTask<HandshakeParams, Void, HandshakeResult> {
	
	public final String TAG = "HandshakeTask";
	private final String URL;
	private Handler mHandler;
	
	/*
	 * constructor
	 */
	HandshakeTask(String url, Handler handler) {
		super();
		URL = url;
		mHandler = handler;
	}

	@Override
	protected HandshakeResult doInBackground(HandshakeParams... request) {
		// This result is returned unchanged if any step below throws, so a failed handshake
		// reaches the handler with error_code NO_CONNECTION.
		HandshakeResult response = new HandshakeResult();
		try {
			HandshakeParams param = request[0];
			HttpPost httpPost = new HttpPost(URL);

			UrlEncodedFormEntity entity = param.toUrlEncodedFormEntity();
			httpPost.setEntity(entity);

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse res = client.execute(httpPost);
			String strResult = EntityUtils.toString(res.getEntity());
			client.getConnectionManager().shutdown();

			JSONObject obj = new JSONObject(strResult);
			
			response = new HandshakeResult(obj);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		return response;
	}
	
	
	/**
	 * Runs on the main thread after doInBackground. The handler reference is dropped afterwards so
	 * the finished task no longer holds it.
	 */
	@Override
	protected void onPostExecute(HandshakeResult result) {
		// send a message to mHandler that indicates he has the result
		Message msg = Message.obtain(mHandler, P3Ads.MSG_HANDSHAKE_COMPLETED, result );
		mHandler.sendMessage(msg);

		// clean up
		mHandler = null;
	}
}
