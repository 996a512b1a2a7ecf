/*
 * Holds device details given by the caller and turns them into a JSON object string, which
 * HandshakeParams sends as its params field.
 */
package com.miralor.p3ads;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hold the device's config 
 *
 */
class DeviceConfig {
	
	public final String TAG = "DeviceConfig";
	String mDeviceModel;
	String mSystemVersion;
	String mDeviceLanguage;
	String mDeviceLanguage_current;
	String mMacAddress;
	int mDeviceWidth;
	int mDeviceHeight;
	
	public DeviceConfig(String device_model, String system_version, String device_language,  String device_language_current,  String mac_address, int device_width, int device_height)
	{
		mDeviceModel = device_model;
		mSystemVersion = system_version;
		mDeviceLanguage = device_language;
		mDeviceLanguage_current = device_language_current;
		mMacAddress = mac_address;
		mDeviceWidth = device_width;
		mDeviceHeight = device_height;
	}
	
	/**
	 * A new JSON object is built on each call, so later field changes show up in the output. With
	 * org.json, putting a null string removes that key, so a null MAC address just drops
	 * "mac_address". Width and height are written as numbers, e.g.
	 * {"device_width":720,"device_height":1280}.
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("device_model", mDeviceModel);
			obj.put("system_version", mSystemVersion);
			obj.put("device_language", mDeviceLanguage);
			obj.put("device_language_current", mDeviceLanguage_current);
			obj.put("mac_address", mMacAddress);
			obj.put("device_width", mDeviceWidth);
			obj.put("device_height", mDeviceHeight);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return obj.toString();
	}
	
}
