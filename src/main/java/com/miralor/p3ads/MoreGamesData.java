/*
 * Holds one more-games entry: its id, banner and link strings, and a bitmap that may be null.
 * MoreGamesAdapter shows it in a row.
 */
package com.miralor.p3ads;

import android.graphics.Bitmap;

public class MoreGamesData
{
	int id;
	String banner_str;	
	String link_str;
	Bitmap bmp;
	
	/**
	 * The defaults are id 0, empty strings and no bitmap.
	 */
	MoreGamesData()
	{
		id = 0;
		banner_str = "";
		link_str = "";
		bmp = null;
	}
	
	MoreGamesData(int id, String banner_str, String link_str, Bitmap bmp)
	{	
		this.id = id;
		this.banner_str = banner_str;
		this.link_str = link_str;
		this.bmp = bmp;
	}
	
	/*
	 * gets the games bitmap
	 */
	public Bitmap getBitmap()
	{
		return bmp;
	}
	
	/*
	 * gets the link
	 */
	public String getLink()
	{
		return link_str;
	}
	
	/*
	 * gets id
	 */
	public int getId()
	{
		return id;
	}
}
