/*
 * Holds one popup's request id, link, bitmap and campaign id; new objects start with an empty
 * link, no bitmap and campaign 0.
 */
package com.miralor.p3ads;

import android.graphics.Bitmap;

public class PopupRawData{
	int requestId;
	String link_str;
	Bitmap bmp;
	int campaign_id;
	
	PopupRawData(int id){
		requestId = id;
		link_str = "";
		campaign_id = 0;
		bmp = null;
	}
		
        
	public Bitmap getBitmap() {
		return bmp;
	}
	
	public String getLink() {
		return link_str;
	}
	
	public int getCampaignId() {
		return campaign_id;
	}
	
	public int getRequestId() {
		return requestId;
	}
}
