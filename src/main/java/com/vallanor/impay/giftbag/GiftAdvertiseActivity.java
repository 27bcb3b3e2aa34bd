/*
 * Opens the link from the starting screen's extra in a full-screen web view that it builds on the
 * spot.
 */
package com.vallanor.impay.giftbag;

import android.app.Activity;
import android.os.Bundle;

import com.vallanor.impay.score.LessionWebView;

/**
 * Shows the page that a home banner picture links to (the "ad_url" extra).
 */
public class GiftAdvertiseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in code and set as the whole content, so no layout file is used.
		LessionWebView webView = new LessionWebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("ad_url"));
	}
}
