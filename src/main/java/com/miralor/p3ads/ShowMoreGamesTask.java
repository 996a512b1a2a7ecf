/*
 * Posts form parameters to a URL on a background thread and hands the reply to a Handler on the UI
 * thread. doInBackground sends the first ConnectionParams as a URL-encoded form, reads the whole
 * body as text and parses it into a ShowMoreGamesResult. onPostExecute sends that result to the
 * handler as MSG_SHOW_MORE_GAMES_REQUEST_COMPLETED.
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

class ShowMoreGamesTask extends AsyncTask<ConnectionParams, Void, ShowMoreGamesResult>{
	private static final String TAG = "ShowMoreGamesTask";
    private Handler mHandler;
    private final String URL;
    private int mRequestType;
    private int mAnswerId;
    
    public ShowMoreGamesTask(String URL, Handler handler, int requestType, int requestId) {
        this.URL = URL;
        this.mHandler = handler;
        this.mRequestType = requestType;
        this.mAnswerId = requestId;
    }
    
    @Override
    protected ShowMoreGamesResult doInBackground(
            ConnectionParams... params) {
    	// If any step below throws, this result is returned with its error code changed to
    	// TASK_ERROR.
    	ShowMoreGamesResult response = new ShowMoreGamesResult(mRequestType, mAnswerId);
        HttpResponse res;
        try {
            // Only the first params element is read; a call with no params throws here and ends as
            // a TASK_ERROR result.
            ConnectionParams param = params[0];
            HttpPost httpPost = new HttpPost(URL);
            UrlEncodedFormEntity entity = param.toUrlEncodedFormEntity();
            httpPost.setEntity(entity);
            DefaultHttpClient client = new DefaultHttpClient();
            
            res = client.execute(httpPost);
            String strResult = EntityUtils.toString(res.getEntity());
            client.getConnectionManager().shutdown();
            JSONObject obj = new JSONObject(strResult);
            response = new ShowMoreGamesResult(mRequestType, mAnswerId, obj);

        } catch (Exception e) {
        	response.error_code = P3Ads.TASK_ERROR;
            // The concatenation turns a null exception message into the text "null".
            Log.e(TAG, "" + e.getMessage());
        }
        return response;
    }
    
    @Override
	protected void onPostExecute(ShowMoreGamesResult result) {
        
        Message msg = Message.obtain(mHandler, P3Ads.MSG_SHOW_MORE_GAMES_REQUEST_COMPLETED, result);
        mHandler.sendMessage(msg);
        // The handler reference is dropped after the one message, since an AsyncTask runs only
        // once.
        mHandler = null;
    }
}
