/*
 * Pairs a request id and a campaign id with a list of more-games entries that starts empty;
 * getData returns that same list.
 */
package com.miralor.p3ads;

import java.util.ArrayList;

public class ShowMoreGamesRawData{
	int requestId;
	int campaign_id;
	ArrayList<MoreGamesData> data;
	
	ShowMoreGamesRawData(int id){
		requestId = id;
		data = new ArrayList<MoreGamesData>();
	}

        
	public int getCampaignId() {
		return campaign_id;
	}
	
	public int getRequestId() {
		return requestId;
	}
	
	public ArrayList<MoreGamesData> getData(){
		return data;
	}
	
}
