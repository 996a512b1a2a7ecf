/*
 * Builds three separate RelativeLayouts in the constructor: an element layout with two images, and
 * portrait and landscape layouts that each hold an image, a list and a button in that order.
 * Getters return each layout and each child typed as plain View, so a caller must cast to reach
 * ListView or Button methods. None of the layouts is attached to this view or to the others.
 */
package com.miralor.p3ads.unity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class P3AdsMoreGamesView extends View
{
	RelativeLayout m_LayoutElement;
	RelativeLayout m_LayoutPort;
	RelativeLayout m_LayoutLand;
	ListView m_ListViewLand;
	ListView m_ListViewPort;
	Button m_buttonPort;
	Button m_buttonLand;
	
	ImageView m_ImageViewLand1;
	ImageView m_ImageViewPort1;
	ImageView m_ImageViewElement1, m_ImageViewElement2;
	
	public P3AdsMoreGamesView(Context context) 
	{
		super(context);
		m_LayoutElement=new RelativeLayout(context);
		
		m_ImageViewElement1=new ImageView(context);
		m_ImageViewElement2=new ImageView(context);
		m_LayoutElement.addView(m_ImageViewElement1);
		m_LayoutElement.addView(m_ImageViewElement2);

		// Portrait and landscape each get their own widget instances, since an Android view can
		// have only one parent at a time.
		m_LayoutPort=new RelativeLayout(context);
		m_ImageViewPort1=new ImageView(context);
		m_ListViewPort=new ListView(context);
		m_buttonPort=new Button(context);
		m_LayoutPort.addView(m_ImageViewPort1);
		m_LayoutPort.addView(m_ListViewPort);
		m_LayoutPort.addView(m_buttonPort);
		
		m_LayoutLand=new RelativeLayout(context);
		m_ImageViewLand1=new ImageView(context);
		m_ListViewLand=new ListView(context);
		m_buttonLand=new Button(context);
		m_LayoutLand.addView(m_ImageViewLand1);
		m_LayoutLand.addView(m_ListViewLand);
		m_LayoutLand.addView(m_buttonLand);
	}
	 public View GetElement()
	 {
		 return m_LayoutElement;
	 }
	 public View GetLayoutPort()
	 {
		 return m_LayoutPort;
	 }
	 public View GetLayoutLand()
	 {
		 return m_LayoutLand;
	 }
	 public View GetButtonLand()
	 {
		 return m_buttonLand;
	 }
	 public View GetButtonPort()
	 {
		 return m_buttonPort;
	 }
	 /**
	  * Neither list gets an adapter here, so both show no rows until one is set on them.
	  */
	 public View GetListLand()
	 {
		 return m_ListViewLand;
	 }
	 public View GetListPort()
	 {
		 return m_ListViewPort;
	 }
	 public View GetImageLand()
	 {
		 return m_ImageViewLand1;
	 }
	 public View GetImagePort()
	 {
		 return m_ImageViewPort1;
	 }
	 public View GetImageElement1()
	 {
		 return m_ImageViewElement1;
	 }
	 public View GetImageElement2()
	 {
		 return m_ImageViewElement2;
	 }
	
}
