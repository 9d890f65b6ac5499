/*
 * Object handed to a WebView so page script can close the hosting activity or show a toast; script
 * can call only the @JavascriptInterface methods.
 */
package com.jalmelio.mxauth.ui.js;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class JsBridge {

	protected Context context;
	protected WebView webView;

	public JsBridge(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * The cast requires the context to be an Activity.
	 */
	@JavascriptInterface
	public void exit() {
		((Activity) context).finish();
	}

	@JavascriptInterface
	public void showToast(String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
