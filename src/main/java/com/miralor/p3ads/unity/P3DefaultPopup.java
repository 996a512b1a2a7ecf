/*
 * Builds the default ad popup as a widget tree for P3AdsPlayer: a RelativeLayout that fills its
 * parent, holding a full-size image button, a get-it button at the bottom centre, a back button at
 * the right and a centred loading image. Each widget gets a fixed id from the class constants, and
 * P3AdsPlayer.createDefaultPopupConfig reads those ids and the root through the getters. The two
 * buttons draw state lists built from four PNG assets, so their images swap while pressed.
 */
package com.miralor.p3ads.unity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class P3DefaultPopup
{
	
	RelativeLayout m_relative;
	ImageButton m_imageButton;
	Button m_button1,m_button2;
	ImageView m_imageView;

	
	/**
	 * These ids are small fixed integers, unique only inside this tree; the popup config passes
	 * them on as 0 to 4.
	 */
	static final int POPUPLAYOUT=0,POPUPIMAGE=1,GETIT=2,BACK=3,LOADING=4;;
	public P3DefaultPopup(Context context) 
	{
		
		
		m_relative=new RelativeLayout(context);

		RelativeLayout.LayoutParams ri = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		ri.addRule(RelativeLayout.RIGHT_OF);
		m_relative.setLayoutParams(ri);
		m_relative.setId(POPUPLAYOUT);
		
		m_imageButton=new ImageButton(context);

		RelativeLayout.LayoutParams mi = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);		
		m_imageButton.setLayoutParams(mi);
		m_imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		m_imageButton.setId(POPUPIMAGE);
		// Resource id 0 removes the image button's default background, so only the stretched image
		// shows.
		m_imageButton.setBackgroundResource(0);
		
		m_relative.addView(m_imageButton);
		
		RelativeLayout.LayoutParams mb1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    
		m_button1=new Button(context);
		m_button1.setId(GETIT);
		// For these parent and centring rules any non-zero second argument means true, so the
		// button id 2 works as the flag.
		mb1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, m_button1.getId());
		mb1.addRule(RelativeLayout.CENTER_HORIZONTAL, m_button1.getId());
		m_button1.setLayoutParams(mb1);
		
		// This empty background is later replaced by the state list passed to
		// setBackgroundDrawable.
		m_button1.setBackgroundResource(0);
		InputStream is=null;
		InputStream is2=null;
		InputStream is3=null;
		InputStream is4=null;;
		try 
		{
			is = context.getAssets().open("popup_get_now_btn.png");
			is2 = context.getAssets().open("popup_back_btn.png");
			is3 = context.getAssets().open("popup_get_now_btn_down.png");
			is4 = context.getAssets().open("popup_back_btn_down.png");
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		m_relative.addView(m_button1);
		
		m_button2=new Button(context);
		m_button2.setBackgroundResource(0);
		
		RelativeLayout.LayoutParams mb2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		m_button2.setId(BACK);
		mb2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, m_button2.getId());
		mb2.addRule(RelativeLayout.CENTER_HORIZONTAL, m_button2.getId());
		m_button2.setLayoutParams(mb2);
		
		m_relative.addView(m_button2);
		
	    // A StateListDrawable uses the first entry that matches the current state. Pressed entries
	    // show the "down" images, and the last entry is the normal state.
	    // Each stream is decoded once, since a second decode would find it read to the end.
	    Bitmap getIt = BitmapFactory.decodeStream(is), back = BitmapFactory.decodeStream(is2);
	    Bitmap getItDown = BitmapFactory.decodeStream(is3), backDown = BitmapFactory.decodeStream(is4);
		try 
		{
			is.close();
			is2.close();
			is3.close();
			is4.close();
		}
		catch (Exception e) 
		{
			// a stream that failed to open is null, and so is every one opened after it
		}
	    final StateListDrawable mIcon = new StateListDrawable();
	    {
	  	  // This entry requires not pressed, so a button both pressed and focused falls through to
	  	  // the next entry and shows the down image.
	  	  mIcon.addState(new int[] {  android.R.attr.state_focused, -android.R.attr.state_pressed}, new BitmapDrawable(getIt));
	  	 mIcon.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_focused}, new BitmapDrawable(getItDown));
	  	 mIcon.addState(new int[] {android.R.attr.state_pressed, -android.R.attr.state_focused}, new BitmapDrawable(getItDown));
	      // A button that is selected but neither pressed nor focused matches none of the four
	      // entries.
	      mIcon.addState(new int[] { -android.R.attr.state_pressed,  -android.R.attr.state_selected, -android.R.attr.state_focused}, new BitmapDrawable(getIt));
	    }
	    m_button1.setBackgroundDrawable(mIcon);
	    
	    // Same four entries, in the same order, for the back button's images.
	    final StateListDrawable mIcon2 = new StateListDrawable();
	    {
	  	  mIcon2.addState(new int[] {  android.R.attr.state_focused, -android.R.attr.state_pressed}, new BitmapDrawable(back));
	  	  mIcon2.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_focused}, new BitmapDrawable(backDown));
	  	  mIcon2.addState(new int[] {android.R.attr.state_pressed, -android.R.attr.state_focused}, new BitmapDrawable(backDown));
	      mIcon2.addState(new int[] { -android.R.attr.state_pressed,  -android.R.attr.state_selected, -android.R.attr.state_focused}, new BitmapDrawable(back));
	    }
	    m_button2.setBackgroundDrawable(mIcon2);
		
		m_imageView=new ImageView(context);
		RelativeLayout.LayoutParams iw = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		m_imageView.setId(LOADING);
		// Centres the loading image both ways; the id 4 again only serves as a non-zero true.
		iw.addRule(RelativeLayout.CENTER_HORIZONTAL, m_imageView.getId());
		iw.addRule(RelativeLayout.CENTER_VERTICAL, m_imageView.getId());
		
		m_imageView.setLayoutParams(iw);
		m_relative.addView(m_imageView);
	}
	
	 /**
	  * Returns the root RelativeLayout, id 0; P3AdsPlayer uses it both as the source of the layout
	  * id and as the config's anchor view.
	  */
	 public View GetView()
	 {
		 return m_relative;
	 }
	 public View GetPopupImageButton()
	 {
		 return m_imageButton;
	 }
	 public View GetItButton()
	 {
		 return m_button1;
	 }
	 public View GetBackItButton()
	 {
		 return m_button2;
	 }
	 public View GetLoading()
	 {
		 return m_imageView;
	 }
};
