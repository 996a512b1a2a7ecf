/*
 * Builds the form body for the "handshake" POST: the signature and shared token as plain fields,
 * plus the DeviceConfig's JSON text as "params". HandshakeTask sends it.
 */
package com.miralor.p3ads;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

class HandshakeParams
{

	public final String TAG = "HandshakeParams";
	String mSignature;
	String mSharedToken;
	DeviceConfig mParams;

	public HandshakeParams(String sig, String tok, DeviceConfig config) {
		mSignature = sig;
		mSharedToken = tok;
		mParams = config;
	}

	/**
	 * Only four pairs are sent, with no request_token or uid, and mParams.toString() supplies the
	 * device JSON. An encoding failure is logged and null is returned.
	 */
	public UrlEncodedFormEntity toUrlEncodedFormEntity() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("method", "handshake"));
		nameValuePairs.add(new BasicNameValuePair("shared_token", mSharedToken));
		nameValuePairs.add(new BasicNameValuePair("signature", mSignature));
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
