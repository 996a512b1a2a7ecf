/*
 * Builds the form body for a "dismiss_popup" POST. The tokens and user id go as plain fields,
 * while the touch flag, campaign id, orientation and display time are packed into one JSON string
 * sent as "params".
 */
package com.miralor.p3ads;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class DismissPopupParams {

	public final String TAG = "DismissPopupParams";
	String mSignature;
	String mSharedToken;
	String mRequestToken;
	String mUserId;
	JSONObject mParams;

	/**
	 * The JSON is built once here, so its values are fixed at construction. isLandscape true
	 * becomes "landscape" and false becomes "portrait", and displayTime is stored as a long.
	 */
	public DismissPopupParams(String sig, String tok, String request, String uId,  
			int touched, int campaign_id, boolean isLandscape, long displayTime) {
		mSignature = sig;
		mSharedToken = tok;
		mRequestToken = request;
		mUserId = uId;
		mParams = new JSONObject();
		try {
			mParams.put("touched", touched);
			mParams.put("campaign_id", campaign_id);
			mParams.put( "orientation", (isLandscape ? "landscape": "portrait") );
			mParams.put("display_time", displayTime);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * The nested JSON is sent as text inside one form field. For example, touched 1 and campaign
	 * 12 give params={"touched":1,"campaign_id":12,...} before URL encoding. An encoding failure
	 * is logged and yields null.
	 */
	public UrlEncodedFormEntity toUrlEncodedFormEntity() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("method", "dismiss_popup"));
		nameValuePairs.add(new BasicNameValuePair("signature", mSignature));
		nameValuePairs.add(new BasicNameValuePair("shared_token", mSharedToken));
		nameValuePairs.add(new BasicNameValuePair("request_token", mRequestToken));
		nameValuePairs.add(new BasicNameValuePair("uid", mUserId));
		nameValuePairs.add(new BasicNameValuePair("params", mParams.toString()));


		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}
		return entity;
	}

}
