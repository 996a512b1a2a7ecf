/*
 * Reads a popup reply from the server's JSON into plain fields and fills defaults for absent keys.
 * It also carries the request type, answer id and forced orientation handed over by GetPopupTask.
 */
package com.miralor.p3ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Hold the results from the server.
 */
class GetPopupResult
{
	static final String TAG = "GetPopupResult";
	
	
	int error_code;
	String error_message;
	String popup_portrait_str;
	String popup_landscape_str;
	String link_str;
	int campaign_id;
	int mRequestType;
	int	mAnswerId;
	int mForcedOrientation; 
	
	/**
	 * This result is made before any reply is read: error_code starts at NO_CONNECTION and every
	 * string field stays null.
	 */
	public GetPopupResult(int requestType, int answerId, int forcedOrientation) {
		error_code = P3Ads.NO_CONNECTION;
		mRequestType = requestType;
		mAnswerId = answerId;
		mForcedOrientation = forcedOrientation;
	}
	
	public GetPopupResult(int requestType, int answerId, int forcedOrientation, JSONObject obj) {

		mRequestType = requestType;	
		mAnswerId = answerId;
		mForcedOrientation = forcedOrientation;

		try {
			if(obj.has("error_code")) {
				error_code = (Integer) obj.get("error_code");
			} else error_code = P3Ads.NO_ERROR;
			
			if(obj.has("error_message")) {
				error_message = (String) obj.get("error_message");
			} else error_message = "";
			
			if (obj.has("campaign_id")) {
				campaign_id = (Integer) obj.get("campaign_id");
			} else campaign_id = 0;

			popup_portrait_str = "";
			popup_landscape_str = "";
			// Both popup strings are set to "" just above, so they stay non-null. link_str is only
			// assigned inside this block, so it stays null when the reply has no "data" key.
			if(obj.has("data")){
				JSONObject temp = obj.getJSONObject("data");		
				if(temp.has("popup_portrait_str")) {
					popup_portrait_str = temp.getString("popup_portrait_str");
				}
				if(temp.has("popup_landscape_str")) {
					popup_landscape_str = temp.getString("popup_landscape_str");
				}
				
				if(temp.has("link_str")) {
					link_str = (String) temp.get("link_str");
				} else link_str = "";
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		
	
	}

}
