/*
 * Holds the outcome of a more-games request: the error code and message, and the entries parsed
 * from the server's JSON reply.
 */
package com.miralor.p3ads;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShowMoreGamesResult {
	static final String TAG = "ShowMoreGamesResult";

	int mRequestType;
	int mAnswerId;
	
	ArrayList<MoreGamesData> mData;
	
	int error_code;
	String error_message;
	int campaign_id;
	
	/**
	 * This constructor starts with the no-connection error and no entry list, and
	 * ShowMoreGamesTask builds its fallback result with it.
	 */
	public ShowMoreGamesResult(int requestType, int answerId){
		error_code = P3Ads.NO_CONNECTION;
		mRequestType=requestType;
		mAnswerId=answerId;
	}
	
	public ShowMoreGamesResult(int requestType, int requestId, JSONObject obj){
		this.mRequestType = requestType;
		this.mAnswerId = requestId;
		try {
				
			// A reply without error_code counts as NO_ERROR, and a reply without error_message
			// gets an empty message.
			if (obj.has("error_code"))
            	this.error_code = (Integer)obj.get("error_code");
            else
            	this.error_code = P3Ads.NO_ERROR;
            
            if (obj.has("error_message"))
            	this.error_message = (String)obj.get("error_message");
            else
            	this.error_message = "";
            
            if (obj.has("data")) {
            	JSONArray array = obj.getJSONArray("data");
            	mData = new ArrayList<MoreGamesData>(array.length());
            	// Each element of "data" becomes one entry, in order; a key missing from an
            	// element leaves that field at its MoreGamesData default.
            	for( int i = 0 ; i < array.length() ; ++i){
            		JSONObject temp = array.getJSONObject(i);
            		MoreGamesData data = new MoreGamesData();
            		if (temp.has("id_int"))
            			data.id=temp.getInt("id_int");
            		if (temp.has("banner_str"))
                		data.banner_str = temp.getString("banner_str");
            		if (temp.has("link_str"))
            			data.link_str = (String)temp.get("link_str");
            		mData.add(data);
            	}
            }
		} catch (JSONException e) {
            // Parsing stops at the first JSONException and keeps what was already set; mData stays
            // null if it had not been created yet.
            Log.e(TAG, e.getMessage());
        }
	}
	
	
}
