/*
 * Runs one popup request off the main thread. doInBackground posts the ConnectionParams form to
 * the URL and parses the reply as JSON into a GetPopupResult. onPostExecute then hands that result
 * to the handler as a MSG_GET_POPUP_REQUEST_COMPLETED message. Request type, answer id and
 * orientation are stored at construction and copied into whichever result is returned.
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
 * get the popup's URLs from the server.
 */
class GetPopupTask extends AsyncTask<ConnectionParams, Void, GetPopupResult>
{
	private final String URL;
	private final int mRequestType;
	private int	mAnswerId;
	private int mForcedOrientation;
	private Handler mHandler;

	private static final String TAG = "GetPopupTask";


	public GetPopupTask(String url, Handler handler, int requestType, int answerId, int orientation)
	{
		URL = url;
		mHandler = handler; 
		mRequestType = requestType;
		mForcedOrientation = orientation;
		mAnswerId = answerId;
	}

	/*
	 * gets a connection and does a POST
	 */
	@Override
	protected GetPopupResult doInBackground(ConnectionParams... params)
	{
		// This first result is kept only if something throws. In that case the catch below marks
		// it TASK_ERROR, so a failed request reaches the handler as TASK_ERROR, not NO_CONNECTION.
		GetPopupResult response = new GetPopupResult(mRequestType, mAnswerId, mForcedOrientation);
		try
		{
			ConnectionParams param = params[0];

			HttpPost httpPost = new HttpPost(URL);

			UrlEncodedFormEntity entity = param.toUrlEncodedFormEntity();
			httpPost.setEntity(entity);

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse res = client.execute(httpPost);
			String strResult = EntityUtils.toString(res.getEntity());
			// The whole reply body is read into a string before the client is shut down, because
			// the shutdown closes its connection.
			client.getConnectionManager().shutdown();

			JSONObject obj=new JSONObject(strResult);

			response = new GetPopupResult(mRequestType, mAnswerId, mForcedOrientation, obj);
		}
		catch (Exception e)
		{
			// Any failure lands here, whether from the network, a null entity or JSON parsing.
			response.error_code = P3Ads.TASK_ERROR;
			Log.e(TAG, "" + e.getMessage());
		}
		return response;
	}

	@Override
	protected void onPostExecute(GetPopupResult result) {
		// send a message to mHandler that indicates he has the result
		Message msg = Message.obtain(mHandler, P3Ads.MSG_GET_POPUP_REQUEST_COMPLETED, result );
		mHandler.sendMessage(msg);

		// clean up
		mHandler = null;
	}
}
