/*
 * Builds the form body for a "more_games_touch" POST. The tokens and user id go as plain fields,
 * and the touched banner's id is wrapped in a one-key JSON string sent as "params".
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

class MoreGamesTouchedParams {

	public final String TAG = "MoreGamesTouchedParams";
	String mSignature;
	String mSharedToken;
	String mRequestToken;
	String mUserId;
	JSONObject mParams;

	/**
	 * The JSON holds only banner_id and is made once here; for example, banner 5 gives
	 * {"banner_id":5}.
	 */
	public MoreGamesTouchedParams(String sig, String tok, String request, String uId, int banner_id) {
		mSignature = sig;
		mSharedToken = tok;
		mRequestToken = request;
		mUserId = uId;
		mParams = new JSONObject();
		try {
			mParams.put("banner_id", banner_id);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Six pairs are encoded in this order, and the params value is URL-encoded as text, so its
	 * braces and quotes are escaped. An encoding failure is logged and null is returned.
	 */
	public UrlEncodedFormEntity toUrlEncodedFormEntity() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("method", "more_games_touch"));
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
