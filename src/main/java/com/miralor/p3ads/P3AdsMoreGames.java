/*
 * Shows a list of other games as a ListActivity. onCreate builds the portrait layout, the
 * landscape layout and a row template, shows the layout that matches the current orientation,
 * loads both background pictures from assets, makes the back button finish the activity, and
 * installs an adapter over an empty list. It then registers itself with the P3Ads singleton.
 * refreshMoreGamesData later swaps in new data by building a fresh adapter. A row tap reports the
 * game's id to P3Ads and opens its link in P3AdsWebView, and onDestroy clears the registration.
 */
package com.miralor.p3ads;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class P3AdsMoreGames extends ListActivity implements View.OnClickListener  {

	private P3MoreGamesPortrait m_portrait;
	private P3MoreGamesLandscape m_landscape;
	private P3MoreGameElement m_element;

	private int moreGamesPort;
	private int moreGamesLand;
	private int moreBackButton;
	private int moreGamesElement;
	private int rowImageView;
	private int loadingPic;
	private int loadingAni;

	private int moreTemp;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("debug","create activity");
		m_portrait = new P3MoreGamesPortrait(this);
		m_landscape = new P3MoreGamesLandscape(this);
		m_element = new P3MoreGameElement(this);
		// The layout is chosen once, from the configuration at creation time; both background
		// images still receive their bitmaps below.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(m_landscape.GetView());
		}
		else{
			setContentView(m_portrait.GetView());
		}

		Log.d("debug","create activity2");
	    // This must follow setContentView, because it searches the content view. The back button
	    // has id 1 in both layouts, so the lookup finds it whichever layout was set.
	    Button btn = (Button)findViewById(P3MoreGamesLandscape.moreback);

	    moreGamesPort = m_portrait.GetView().getId();
	    moreGamesLand = m_landscape.GetView().getId();
	    moreBackButton = m_portrait.GetMoreBack().getId();
	    moreGamesElement = m_element.GetView().getId();
	    rowImageView = m_element.GetRow().getId();
	    ImageView impor = (ImageView)m_portrait.GetBackground();
	    ImageView imland = (ImageView)m_landscape.GetBackground();
	   	InputStream is = null;
	   	InputStream is2 = null;

	   	try
	   	{

	   		is = getAssets().open("more_portrait.png");
	   		is2 = getAssets().open("more_landscape.png");

	   	} catch (IOException e) {
	   		e.printStackTrace();
	   	}
	   	impor.setImageBitmap(BitmapFactory.decodeStream(is));
	   	imland.setImageBitmap(BitmapFactory.decodeStream(is2));
	   	try
	   	{
	   		is.close();
	   		is2.close();
	   	} catch (Exception e) {
	   		// a stream that failed to open is null, and so is the one opened after it
	   	}
	   	moreTemp = 0;
	   	loadingPic = m_element.GetLoading().getId();
	   	loadingAni = 0;
		Log.d("debug","create activity3");
		btn.setOnClickListener(this);

	    // The first adapter shows no rows until refreshMoreGamesData supplies a list.
	    mData = new ArrayList<MoreGamesData>();
	    mAdapter = null;

	    Log.d("debug","create activity4");
	    createAdapter();
		Log.d("debug","create activity5");
	    // save this data object so that we know about the existence of this activity in the player.
		P3Ads.getInstance().setMoreGamesListener(this);
		Log.d("debug","end create activity");
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        P3Ads temp = P3Ads.getInstance();
        // Passing null clears the registration made in onCreate, and the check skips this when
        // there is no P3Ads instance.
        if (temp != null){
        	temp.setMoreGamesListener(null);
        }
	}

    ArrayList<MoreGamesData> mData;
    MoreGamesAdapter mAdapter;
    
    private void createAdapter(){
	    // The adapter gets the row template and the ids of its loading and row images, which
	    // onCreate reads from m_element, so those fields must be set before the first call.
	    mAdapter = new MoreGamesAdapter(this, mData, moreGamesElement, rowImageView, moreTemp, loadingPic, loadingAni, m_element.GetView());
	    setListAdapter(mAdapter);
    }

    void refreshMoreGamesData(ArrayList<MoreGamesData> data){

    	// A null list becomes an empty one, so the adapter never gets null. A non-null list is
    	// kept as the same object and is not copied here.
    	if (data == null){
    		mData = new ArrayList<MoreGamesData>();
    	}
    	else{
    		mData = data;
    	}
    	
    	createAdapter();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	P3Ads temp = P3Ads.getInstance();
		if (temp != null){
			MoreGamesData item = (MoreGamesData) getListAdapter().getItem(position);
			// Taps on entries without a bitmap do nothing: nothing is reported and no page opens.
			if (item.bmp == null){
				return;
			}

			temp.moreGamesTouched(item.id);
			Intent intent = new Intent(this, P3AdsWebView.class);
			intent.putExtra("url", item.link_str);
			startActivity(intent);
		}
    }


	@Override
	public void onClick(View v) {
		this.finish();
	}
	
}
