/*
 * Hosts a web page in a WebView for subclasses such as the register and reset-password screens.
 * onCreate inflates the layout, installs the toolbar as the action bar and wires ChannelActivity's
 * error view and listener. It then configures the WebView with JavaScript, DOM storage, zoom and a
 * JsBridge exposed as "app". Subclasses must call loadUrlFromIntent only after super.onCreate,
 * once webView exists. The page title fills the toolbar, and the first title received reports
 * state 1 to the inherited listener; a later state 0 reloads the stored URL.
 */
package com.jalmelio.mxauth.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalmelio.mxauth.R;
import com.jalmelio.mxauth.ui.js.JsBridge;
import com.jalmelio.mxauth.ui.view.NetErrAndLoadView;

public class WebviewActivity extends ChannelActivity {
	
	private TextView titleText;
	private Toolbar toolbar;
	private WebView webView;
	private String url;
	/**
	 * Guards showState(1) so it fires only for the first title in the activity's life.
	 */
	private boolean titleReceived = false;


	private void initViews() {
		netErrView = (NetErrAndLoadView)findViewById(R.id.netErrAndLoad);
		contentView = findViewById(R.id.mainView);
		callback = this;
		setListener(this);
	}

	private void initToolbar() {
		titleText = (TextView) findViewById(R.id.toolbarTitle);

		// Needs the action bar that onCreate sets before this call; otherwise getSupportActionBar
		// returns null.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.requestFocusFromTouch();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		JsBridge bridge = new JsBridge(this, webView);
		// Page scripts reach the bridge as the global object app.
		webView.addJavascriptInterface(bridge, "app");

		initWebListeners();
	}

	private void initWebListeners() {
		webView.setWebViewClient(new WebViewClient(){

			// Returning the default false keeps link navigation inside this WebView instead of
			// handing it to a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				try {
					// Downloads are handed to whatever app handles ACTION_VIEW for the URL;
					// failures such as no matching activity are silently swallowed.
					Uri download = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, download);
					startActivity(intent);

				} catch (Exception e) {
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient(){
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);

				if(!titleReceived){
					listener.showState(1);
					titleReceived = true;
				}
			}
		});
	}

	public void loadUrlFromIntent(Intent intent) {

		// The URL is stored so onStateChanged can reload it later.
		url = intent.getStringExtra("url");
		webView.loadUrl(url);
	}

	@Override
	public void onStateChanged(int state) {
		if(state == 0)
			webView.loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mxauth_webview_activity_h5);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		initViews();
        Log.i("MX","initSubView");
		initToolbar();
        Log.i("MX","initToolbar");
		initWebView();
        Log.i("MX","initWebView");
        Log.i("MX", "onInit");

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}



}
