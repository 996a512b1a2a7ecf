/*
 * Collects ordered string and integer pairs under an id taken from a static counter, so requests
 * are numbered 0, 1, 2 in the order they are created.
 */
package com.miralor.p3ads;

import android.util.Pair;

import java.util.ArrayList;

class PicRequest{
	static int sRequestId = 0;
	ArrayList<Pair<String, Integer> > mValues;
	int mRequestId;
	
	public PicRequest() {
		mValues = new ArrayList<Pair<String, Integer> >();
		mRequestId = sRequestId++;
	}

	public void add(String str, int val){
		mValues.add( new Pair<String, Integer>(str, val) );
	}
	
	public int size(){
		return mValues.size();
	}
	
	String getString(int index){
		return mValues.get(index).first;
	}
	
	int getInteger(int index){
		return mValues.get(index).second;
	}
}
