/*
 * Packs a caller-chosen method name with the signature, shared token, request token and user id
 * into a URL-encoded form body for an HTTP POST, which GetPopupTask sends as its request.
 */
package com.miralor.p3ads;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

class ConnectionParams
{

	private static final String TAG = "ConnectionParams";
	String mSignature;
	String mSharedToken;
	String mRequestToken;
	String mUserId;
	String mMethod;

	public ConnectionParams(String method, String sig, String token, String request_token, String user_id ) {
		mMethod = method;
		mSignature = sig;
		mSharedToken = token;
		mRequestToken = request_token;
		mUserId = user_id;
	}

	/**
	 * Adds five pairs in a fixed order (method, shared_token, signature, request_token, uid) and
	 * then encodes them. If the encoding is refused, the error is logged and null is returned
	 * instead of an entity.
	 */
	public UrlEncodedFormEntity toUrlEncodedFormEntity() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("method", mMethod));
		nameValuePairs.add(new BasicNameValuePair("shared_token", mSharedToken));
		nameValuePairs.add(new BasicNameValuePair("signature", mSignature));
		nameValuePairs.add(new BasicNameValuePair("request_token", mRequestToken));
		nameValuePairs.add(new BasicNameValuePair("uid", mUserId));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}
		return entity;
	}
}
