/*
 * On a load error, marks the owning WebActivity as failed and loads the bundled error page in its
 * place; the flag makes Back close WebActivity.
 */
package com.obnebex.gopro.view.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ErrorFallbackWebViewClient extends WebViewClient {
	final WebActivity activity;

	ErrorFallbackWebViewClient(WebActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.loadFailed = true;
		view.loadUrl("file:///android_asset/error.html");
	}
}
