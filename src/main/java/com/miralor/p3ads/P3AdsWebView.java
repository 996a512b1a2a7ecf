package com.miralor.p3ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page given in the "url" extra: a campaign's or a more-games banner's link.
 */
public class P3AdsWebView extends Activity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		// The page comes only from the starting intent's "url" extra.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
