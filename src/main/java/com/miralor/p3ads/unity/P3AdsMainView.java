/*
 * Builds a RelativeLayout in the constructor and fills it, in insertion order, with one
 * LinearLayout, three buttons, two image views and two text views, then hands the children out
 * through getters typed as plain View. The container lives beside this view rather than inside it,
 * since a View cannot hold children, and none of the children gets layout params or rules here.
 */
package com.miralor.p3ads.unity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class P3AdsMainView extends View
{
	RelativeLayout  m_Relative;
	LinearLayout m_Layout;

	Button m_button,m_button2,m_button3;
	ImageView m_ImageView1,m_ImageView2;
	TextView m_textview1,m_tv1;
	
	public P3AdsMainView(Context context) 
	{
		super(context);
		m_Relative=new RelativeLayout(context);
		m_Layout=new LinearLayout(context);
		m_button=new Button(context);
		m_button2=new Button(context);
		m_button3=new Button(context);
		m_Relative.addView(m_Layout);
		m_Relative.addView(m_button);
		m_Relative.addView(m_button2);
		m_Relative.addView(m_button3);

		m_ImageView1=new ImageView(context);
		m_ImageView2=new ImageView(context);
		m_Relative.addView(m_ImageView1);
		m_Relative.addView(m_ImageView2);
		

		m_textview1=new TextView(context);
		m_tv1=new TextView(context);
		m_Relative.addView(m_textview1);
		m_Relative.addView(m_tv1);

	}
	 /**
	  * The returned LinearLayout is the only container among the children, so it is the one that
	  * can take further views.
	  */
	 public View GetAnchor()
	 {
		 return m_Layout;
	 }
	 public View GetTextView1()
	 {
		 return m_textview1;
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
	 public View GetImageView2()
	 {
		 return m_ImageView2;
	 }
	
}
