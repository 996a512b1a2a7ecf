/*
 * Builds the portrait more-games screen in code. A RelativeLayout root holds a full-width
 * background image at the top, a back button over the image's lower-right corner, and a ListView
 * filling the space below the image. The button gets a pressed/normal background made from two
 * asset pictures. The getters give the activity the root, the button and the background, so it can
 * read their ids and set the background bitmap.
 */
package com.miralor.p3ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class P3MoreGamesPortrait {
	RelativeLayout m_relative; // our root relative
    ImageView m_imageView; // background
    Button m_button1; // back button
    ListView m_iListView; // list view.
	/**
	 * These ids are the same as the landscape layout's ids, so the activity can find the back
	 * button by id 1 in either layout.
	 */
	static final int moregame = 0;
	static final int moreback = 1;
	static final int imageview = 3;
	/**
	 * The list must keep this id, because ListActivity looks for a ListView with it in its
	 * content.
	 */
	static final int list = android.R.id.list;
	
	
	public P3MoreGamesPortrait(Context context){
	   	 // create layout window
	     m_relative = new RelativeLayout(context);
	     RelativeLayout.LayoutParams ri = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	     ri.addRule(RelativeLayout.RIGHT_OF);
	     m_relative.setLayoutParams(ri);
	     m_relative.setId(moregame);
		  
	     // create background
	     m_imageView = new ImageView(context);
	     RelativeLayout.LayoutParams iw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     m_imageView.setId(imageview);
		 // Each ALIGN_PARENT rule is on whenever its value is nonzero, which is why passing id 3
		 // works here.
		 iw.addRule(RelativeLayout.ALIGN_PARENT_LEFT, m_imageView.getId());
		 iw.addRule(RelativeLayout.ALIGN_PARENT_TOP, m_imageView.getId());
	     // With MATRIX scaling and no matrix set, the picture keeps its own size and is anchored
	     // at the top-left.
	     m_imageView.setScaleType(ImageView.ScaleType.MATRIX);
	     m_imageView.setLayoutParams(iw);
	     m_relative.addView(m_imageView);
	     
	     RelativeLayout.LayoutParams mb1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	     m_button1 = new Button(context);
	     m_button1.setId(moreback);
	     // ALIGN_BOTTOM lines the button's bottom up with the background's bottom, so the button
	     // overlaps the image instead of sitting below it.
	     mb1.addRule(RelativeLayout.ALIGN_BOTTOM, m_imageView.getId());
		 mb1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, m_button1.getId());
	     m_button1.setLayoutParams(mb1);
	     
	     // add back button
	   	InputStream is2 = null;
	   	InputStream is4 = null;
	   		   		
	   	try
	   	{
	   		is2 = context.getAssets().open("popup_back_btn.png");
	   		is4 = context.getAssets().open("popup_back_btn_down.png");

	   	} catch (IOException e) {
	   		e.printStackTrace();
	   	}

	   	StateListDrawable mIcon2 = new StateListDrawable();

	   	// Each stream is decoded once: a second decode would start where the first one stopped
	   	// reading, and find no picture.
	   	Bitmap back = BitmapFactory.decodeStream(is2);
	   	Bitmap backDown = BitmapFactory.decodeStream(is4);
	   	try
	   	{
	   		is2.close();
	   		is4.close();
	   	} catch (Exception e) {
	   		// a stream that failed to open is null, and so is the one opened after it
	   	}
	   	// The first matching state set wins: pressed shows the down picture whether or not the
	   	// button is focused, and focused-only or idle shows the normal picture.
	   	mIcon2.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed },  new BitmapDrawable(back));
	   	mIcon2.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_focused },  new BitmapDrawable(backDown));
	   	mIcon2.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_focused },  new BitmapDrawable(backDown));
	   	mIcon2.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected, -android.R.attr.state_focused },  new BitmapDrawable(back));
	   	
	   	m_button1.setBackgroundDrawable(mIcon2);
	   	m_relative.addView(m_button1);
		 
		 m_iListView = new ListView(context);
	     RelativeLayout.LayoutParams mi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     m_iListView.setId(list);
	     mi.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, m_iListView.getId());
	     mi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, m_iListView.getId());
	     mi.addRule(RelativeLayout.ALIGN_PARENT_LEFT, m_iListView.getId());
	     // The list fills the width and runs from the background's bottom edge down to the
	     // parent's bottom.
	     mi.addRule(RelativeLayout.BELOW, m_imageView.getId());
	     m_iListView.setLayoutParams(mi);

	     m_relative.addView(m_iListView);
	     
	}
	public View GetView(){
		return m_relative;
	}
	public View GetMoreBack(){
		return m_button1;
	}
	public View GetBackground(){
		return m_imageView;
	}

}
