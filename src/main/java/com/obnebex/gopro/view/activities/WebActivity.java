/*
 * Shows the page given by the extra_url extra in a WebView, and finishes at once if the intent is
 * missing or the URL is null or empty. A load error swaps in a bundled error page and sets
 * loadFailed, after which Back closes the screen instead of going back through history.
 */
package com.obnebex.gopro.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import at.fhooe.mc.gopro.free.R;

/**
 * Simple web page
 */
public class WebActivity extends BaseAdActivity {

	private WebView webView;
	/**
	 * Package-private so that ErrorFallbackWebViewClient can set it.
	 */
	boolean loadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			String url = intent.getStringExtra("extra_url");
			if (TextUtils.isEmpty(url)) {
				finish();
			} else {
				webView = (WebView) findViewById(R.id.webContent);
				webView.loadUrl(url);
				webView.setWebViewClient(new ErrorFallbackWebViewClient(this));
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (loadFailed || !webView.canGoBack()) {
			finish();
		} else {
			webView.goBack();
		}
	}

}
