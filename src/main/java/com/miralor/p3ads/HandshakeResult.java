/*
 * Holds the handshake reply. Its fields are either read from the server's JSON or left at
 * NO_CONNECTION when the request fails.
 */
package com.miralor.p3ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * The result of the handshake process.
 */
class HandshakeResult
{
	static final String TAG = "HandshakeResult";

	int error_code;
	int popup_interval;
	
	String error_message;
	String request_token;
	String user_id;

	public HandshakeResult() {
		error_code = P3Ads.NO_CONNECTION;
	}
	
	/**
	 * Absent keys get defaults: error_code NO_ERROR, an empty message and request token, user_id
	 * "0" and popup_interval -1. So a reply of {} reads as success with an empty token.
	 */
	public HandshakeResult(JSONObject obj) {
		
		try {
			
			if(obj.has("error_code")) {
				error_code = (Integer) obj.get("error_code");
			} else error_code = P3Ads.NO_ERROR;
			
			if(obj.has("error_message")) {
				error_message = (String) obj.get("error_message");
			} else error_message = "";
			
			if(obj.has("request_token")) {
				request_token = (String) obj.get("request_token");
			} else request_token = "";
			
			if(obj.has("user_id")) {
				user_id = (String) obj.get("user_id");
			} else user_id = "0";
			
			if(obj.has("popup_interval")) {
				popup_interval = (Integer) obj.get("popup_interval");
			} else popup_interval = -1;
			
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	
}
