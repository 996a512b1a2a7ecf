/*
 * Hosts the Unity player and bridges it to the P3Ads library: each public P3Ads* method posts an
 * empty message whose code selects a private _P3Ads* method, which then runs on the handler's
 * thread. onCreate builds an overlay whose LinearLayout carries id 100 and creates the popup and
 * more-games widget trees. The start message later reads config.txt, finds that LinearLayout by
 * id, and passes it with configs built from the widget ids to P3Ads.create. Only the start path
 * calls P3Ads.create; every other path goes straight to P3Ads.getInstance(), and onDestroy ends
 * with P3Ads.destroy.
 */
package com.miralor.p3ads.unity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralor.p3ads.P3Ads;
import com.miralor.p3ads.P3MoreGameElement;
import com.miralor.p3ads.P3MoreGamesLandscape;
import com.miralor.p3ads.P3MoreGamesPortrait;
import com.unity3d.player.UnityPlayerActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import telnetec.custom.MessageImage;

public class P3AdsPlayer extends UnityPlayerActivity implements Handler.Callback, android.view.View.OnClickListener 
{
	private static final String TAG = "P3AdsPlayer";

	RelativeLayout relative;
	LinearLayout linear;

    TextView mLogText;
    P3DefaultPopup m_popup;
    P3MoreGamesLandscape m_moreland;
    P3MoreGamesPortrait m_moreport;
    P3MoreGameElement m_moreel;
    
    Button butt1, butt2, butt3; 


    // Runs the public P3Ads calls on the thread that owns this handler
    private Handler handler = new Handler() 
    {
    	  @Override
    	  public void handleMessage(android.os.Message msg) 
    	    {
    	      // Codes 0 to 6 map one to one onto the private methods; booleans travel as code
    	      // pairs (3/4 sandbox, 5/6 popup safe) because an empty message carries only its what
    	      // value. Any other code is dropped without effect.
    	      switch (msg.what) 
    	      {
    	      case 0:
    	    	  Log.d("debug", "message create activity");
    	    	  _P3AdsStart();
    	        break;
    	      case 1:
		        Log.d("debug", "sho more games");
    	    	  _P3AdsShowMoreGames();
    	        break;
    	      case 2:
		        Log.d("debug", "sho nextopup");
    	    	  _P3AdsShowNextPopup();
    	        break;
    	      case 3:
		        Log.d("debug", "sandbox true");
    	    	  _P3AdsSetSandbox(true);
    	    	  break;
    	      case 4: 
		        Log.d("debug", "sandbox false");
    	    	  _P3AdsSetSandbox(false);
    	    	  break;
    	      case 5:
		        Log.d("debug", "Popupsafe true");
    	    	  _P3AdsSetPopupSafe(true);
    	    	  break;
    	      case 6: 
		        Log.d("debug", "poupupsafe fLSE");
    	    	  _P3AdsSetPopupSafe(false);
    	    	  break;
    	      
    	      }
    	     
    	    };
    	};
    	
    	/**
    	 * Builds everything the start path needs: the popup and more-games objects must exist
    	 * before the two config builders read their ids, and the LinearLayout must be in the
    	 * content tree for findViewById(100) in _P3AdsStart to find it.
    	 */
    	@Override
    	public void onCreate(Bundle savedInstanceState) 
    	{

			MessageImage.Start(this);
		    	
			
		Log.d("debug", "creating activ");

	        super.onCreate(savedInstanceState);
        
	       
	        relative = new RelativeLayout(this);
	        
	        
			RelativeLayout.LayoutParams ri = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			ri.addRule(RelativeLayout.RIGHT_OF);
			relative.setLayoutParams(ri);
	        //Create a new LinearLayout
	        
	        linear = new LinearLayout(this);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        linear.setId(100);
	        // Id 100 is also hard-coded in _P3AdsStart's lookup, so both must change together; for
	        // ALIGN_PARENT_* rules the second argument only has to be non-zero to mean true, so
	        // 100 acts as true here.
	        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, linear.getId());
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, linear.getId());
	        lp.addRule(RelativeLayout.RIGHT_OF);
	        
	        linear.setLayoutParams(lp);
	        //Set the orientation
	        
	        linear.setOrientation(LinearLayout.VERTICAL);
	        relative.addView(linear);
	        
	        m_popup=new P3DefaultPopup(this);
	        m_moreland=new P3MoreGamesLandscape(this); 
	        m_moreport=new P3MoreGamesPortrait(this);
	        m_moreel=new P3MoreGameElement(this);
        
		    mLogText = new TextView(this);
		    // addContentView adds the overlay beside the content already set rather than replacing
		    // it, and makes it fill the window.
		    addContentView(relative,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	       
	    }
    	
    	public void P3AdsStart() 
    	{
    		  handler.sendEmptyMessage(0);
    		}
    	private void _P3AdsStart()
    	{
    		//start the config.txt file to load   
    	    String signature = null;
    	    String key = null;
		String url = null;
    	    InputStream is = null;
   	    try 
    	    {
    	    	is = this.getAssets().open("config.txt");
		Log.d("p3ads", "opening config");
    	    } 
		catch (IOException e1) 
    	    {
    	    	e1.printStackTrace();
    	    }
    		// Lines are read in a fixed order: signature, then key, then URL.
    		// DataInputStream.readLine returns null at end of stream, so a config with only two
    		// lines leaves url null and it is passed to P3Ads.create as null.
    		DataInputStream di = new DataInputStream(is);
    	   
    	    try 
    	    {
    	    	
                signature = di.readLine();
		Log.d("p3ads", "signature is " + signature);
    	    }
		catch (IOException e) 
    	    {
    	    	e.printStackTrace();
    	    }
    	    
    	    try 
    	    {
    	    	
                key = di.readLine();
		Log.d("p3ads", "key loaded");
    	    }
		catch (IOException e) 
    	    {
    	    	e.printStackTrace();
    	    }
	    try 
    	    {
    	    	
                url = di.readLine();
		Log.d("p3ads", "url is " + url);
    	    }
		catch (IOException e) 
    	    {
    	    	e.printStackTrace();
    	    }
	    try 
    	    {
    	    	di.close();
    	    }
		catch (IOException e) 
    	    {
    	    	e.printStackTrace();
    	    }
	    
		// Finds a view only after onCreate has added the LinearLayout with id 100; that layout is
		// what P3Ads.create receives as its anchor argument.
		LinearLayout anchor = (LinearLayout) this.findViewById(100);

    		P3Ads.create(this, createDefaultPopupConfig() , createDefaultMoreGamesConfig(), anchor, this, signature, key,url, P3Ads.USE_DEFAULT_CACHE_SIZE);
    		
    		//    		start your ads
    		P3Ads.getInstance().start();
    	    
    	}
    	
    	public void P3AdsSetSandbox(boolean b)
    	{
    		if(b)
    		{
    			  handler.sendEmptyMessage(3);
    		}
    		else
    		{
    			 handler.sendEmptyMessage(4);
    		}
    	}
    	private void _P3AdsSetSandbox(boolean b)
    	{
    		P3Ads.getInstance().setSandboxValue(b);
    	}
    	
    	public void P3AdsShowNextPopup()
    	{
    		handler.sendEmptyMessage(2);
    	}
    	private void _P3AdsShowNextPopup()
    	{
    		P3Ads.getInstance().nextPopUp();
    	}
    	
    	public void P3AdsShowMoreGames()
    	{
    		handler.sendEmptyMessage(1);
    	}
    	private void _P3AdsShowMoreGames()
    	{
    		P3Ads.getInstance().showMoreGame();
    	}
    	
    	
    	public void P3AdsSetPopupSafe(boolean bValue)
    	{
    		if(bValue)
    		{
    			  handler.sendEmptyMessage(5);
    		}
    		else
    		{
    			 handler.sendEmptyMessage(6);
    		}
    	}
    	private void _P3AdsSetPopupSafe(boolean bValue)
    	{
    		P3Ads.getInstance().setPopUpSafe(bValue);
    	}
    	
    	/**
    	 * super.onDestroy runs first, so if it throws, P3Ads.destroy is skipped; either exception
    	 * is only logged and never leaves the method.
    	 */
    	@Override
    	public void onDestroy()
    	{
    	    try
    	    {
    		super.onDestroy();
    		P3Ads.destroy();
    	        Log.v(TAG, "Destroy");
    	    }
    	    catch (Exception e)
    	    {
    		Log.v(TAG, "onDestroy exception:" + e.getMessage());
    	    }
    	}
    	
    @Override
    public void onPause()
    {
		super.onPause();
        	Log.v(TAG, "Pause");
    }
    	
    	/**
    	 * Every case just breaks and the method returns false, which tells a Handler that the
    	 * message was not handled.
    	 */
    	@Override
    	public boolean handleMessage(Message msg) 
    	{
    	    switch (msg.what) 
    	    {
    	    case 0:
    		break;
    	    case 1:
    		break;
    	    case 2:
    		break;
    	    case 3:
    		break;
    	    case 4:
    		break;
    	    default:
    		;
    	    }
    	    return false;
    	}

    	@Override
    	public void onClick(View v)
    	{

    	    if (v == butt1)
    	    {
    		P3Ads.getInstance().showMoreGame();
    		
    	    }
    	    else if (v == butt2)
    	    {
    		
    	    }
    	    else if (v == butt3)
    	    {
    		P3Ads.getInstance().requestMoreGamesRawData(reqId++);
    	    }
    	}

    	int reqId = 0;
    	
    	/**
    	 * Passes the ids that P3DefaultPopup assigns from its constants, 0 to 4 in argument order
    	 * (layout, image, get-it, back, loading), plus tag 0 and the popup's root view.
    	 */
    	private P3Ads.PopupViewConfig createDefaultPopupConfig()
    	{  
    	    P3Ads.PopupViewConfig config = P3Ads.createPopupViewConfig(m_popup.GetView().getId() ,
	    		m_popup.GetPopupImageButton().getId(), 
	    		m_popup.GetItButton().getId(), 
	    		m_popup.GetBackItButton().getId(),
	    		m_popup.GetLoading().getId(),
	    		0, // Tag
	    		m_popup.GetView()); // Anchor
    	    return config;
    	}
    	
    	/**
    	 * Reads view ids from the portrait, landscape and element objects built in onCreate; the
    	 * sixth and eighth arguments are passed as 0.
    	 */
    	private P3Ads.MoreGamesConfig createDefaultMoreGamesConfig()
    	{
    	    P3Ads.MoreGamesConfig config = P3Ads.createMoreGamesConfig(m_moreport.GetView().getId(),
    		    m_moreland.GetView().getId(),
    		    m_moreport.GetMoreBack().getId(),
    		    m_moreel.GetView().getId(),
    		    m_moreel.GetRow().getId(),
    		    0,
    		    m_moreel.GetLoading().getId(),
    		    0);
    	    return config;
	}	
}
