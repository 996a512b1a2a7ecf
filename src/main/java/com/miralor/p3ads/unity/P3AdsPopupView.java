/*
 * Builds a LinearLayout in the constructor holding, in order, a fill-parent image button that
 * stretches its image with FIT_XY, a wrap-content button, a button with no layout params of its
 * own, and an image view, and exposes the layout and its children through getters typed as View.
 * The layout is not attached to this view, and with no orientation set it keeps LinearLayout's
 * horizontal default.
 */
package com.miralor.p3ads.unity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class P3AdsPopupView extends View
{
	LinearLayout  m_Layout;

	ImageButton m_button;
	Button m_button2,m_button3;
	ImageView m_ImageView1;
	
	public P3AdsPopupView(Context context) 
	{
		super(context);
	
		
		m_Layout = new LinearLayout(context);
		m_Layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		m_button=new ImageButton(context);
		m_button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		m_button.setScaleType(ImageView.ScaleType.FIT_XY);
		
		m_button2=new Button(context);
		m_button2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		m_button3=new Button(context);

		m_Layout.addView(m_button);
		m_Layout.addView(m_button2);
		m_Layout.addView(m_button3);
		
		m_ImageView1=new ImageView(context);
		m_Layout.addView(m_ImageView1);
		
	}
	
	 public View GetLayout()
	 {
		 return m_Layout;
	 }
	 public View GetTexButton1()
	 {
		 return m_button;
	 }
	 public View GetTexButton2()
	 {
		 return m_button2;
	 }
	 public View GetTexButton3()
	 {
		 return m_button3;
	 }
	 public View GetImageView1()
	 {
		 return m_ImageView1;
	 }		
	
	
}
