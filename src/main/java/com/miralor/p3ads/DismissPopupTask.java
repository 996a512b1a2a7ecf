package com.miralor.p3ads;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * send a dismiss popup request to the server.
 */
class DismissPopupTask extends AsyncTask<DismissPopupParams, Void, Void> {
	
	public final String TAG = "DismissPopupTask";
	private final String URL;
	
	/*
	 * constructor
	 */
	DismissPopupTask(String url) {
		super();
		URL = url;
	}

	@Override
	protected Void doInBackground(DismissPopupParams... request) {
		try {
			// Only the first parameter is sent; any extra ones are ignored.
			DismissPopupParams param = request[0];
			HttpPost httpPost = new HttpPost(URL);

			UrlEncodedFormEntity entity = param.toUrlEncodedFormEntity();
			httpPost.setEntity(entity);

			DefaultHttpClient client = new DefaultHttpClient();
			client.execute(httpPost);
			// The reply is not read; shutting the client down closes its connection.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		return null;
	}
	
}
