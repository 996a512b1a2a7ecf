/*
 * Feeds a list of MoreGamesData into a list view. Each entry gets a row taken from a new
 * P3MoreGameElement, and the row's image shows the entry's bitmap once it exists.
 */
package com.miralor.p3ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

class MoreGamesAdapter extends ArrayAdapter<MoreGamesData> {
	Context context;	    
	ArrayList<MoreGamesData> mData;

	private int moreGamesElement, rowImageView, moreTemp, loadingPic, loading;
	private View m_element;

	/**
	 * The int arguments are ids. moreGamesElement goes to ArrayAdapter as the row layout, while
	 * rowImageView and loadingPic are looked up inside each row.
	 */
	public MoreGamesAdapter(Context context, ArrayList<MoreGamesData> values, int moreGamesElement, int rowImageView, int moreTemp, int loadingPic, int loading, View element) 
	{
		super(context, moreGamesElement, values);
		this.context = context;
		this.mData = values;
		this.moreGamesElement = moreGamesElement;
		this.rowImageView = rowImageView;
		this.moreTemp = moreTemp;
		this.loadingPic = loadingPic;
		this.loading = loading;
		this.m_element = element;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		P3MoreGameElement pmge = new P3MoreGameElement(context);
		View rowView = pmge.GetView();
		
		ImageView imageView = (ImageView) rowView.findViewById(rowImageView);
		ImageView picLoading = (ImageView) rowView.findViewById(loadingPic);
		
		final Bitmap bmp = mData.get(position).bmp;
		// With no bitmap yet, the row keeps its loading image visible. Once a bitmap is present,
		// it is shown and the loading image is hidden.
		if(bmp != null)
		{
			imageView.setImageBitmap(bmp);
			picLoading.setVisibility(ImageView.INVISIBLE);
		}
		return rowView;
	}	
	
}
