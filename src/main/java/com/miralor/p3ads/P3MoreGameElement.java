/*
 * Builds the view template for one list row: a RelativeLayout with id 10 that fills its parent and
 * holds a loading ImageView with id 20 and a row ImageView with id 30. The activity reads the root
 * and the two image ids through the getters and passes them to its adapter.
 */
package com.miralor.p3ads;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class P3MoreGameElement {
	
	RelativeLayout m_relative; // our root relative
    ImageView m_imageView1; // loading resource to show when busy 
    ImageView m_imageView2; // the row
    
	final static int layoutid = 10;
	final static int loadingid = 20;
	final static int viewid = 30;
	
	static int ielem = 0;
	public P3MoreGameElement(Context context){
	   	 
	     m_relative = new RelativeLayout(context);
	     // AbsListView layout params suit a view that is placed as a ListView row.
	     AbsListView.LayoutParams ri = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
	     m_relative.setLayoutParams(ri);
	     m_relative.setId(layoutid);
		  
	     m_imageView1 = new ImageView(context);
	     AbsListView.LayoutParams iw = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
	     m_imageView1.setId(loadingid);
	     m_imageView1.setLayoutParams(iw);
	     // Neither image gets a positioning rule, so both start at the top-left corner, and the
	     // row image, added second, is drawn above the loading image.
	     m_relative.addView(m_imageView1);

	     m_imageView2 = new ImageView(context);
	     AbsListView.LayoutParams iw2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	     m_imageView2.setId(viewid);
	     m_imageView2.setLayoutParams(iw2);
	     m_relative.addView(m_imageView2);
	 	  
	}

	public View GetView(){
		return m_relative;
	}
	public View GetLoading(){
		return m_imageView1;
	}
	public View GetRow(){
		return m_imageView2;
	}
}
