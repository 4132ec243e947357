/*
 * Builds the gallery screen in a fixed order. The JavaScript bridge goes on first, then
 * Util.setupWebView is given R.string.mpict_url (the page this screen shows), and last WVClient
 * takes over the WebView's link handling.
 */
package com.cydedor.neon;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The gallery screen: the server's gallery page in a WebView. WVClient handles its links, and the
 * page calls WebAppInterface2 as "Android".
 */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		WebView webView = (WebView) findViewById(R.id.webview);
		// Added before the page loads, since a page sees only the interfaces present when it
		// loads.
		webView.addJavascriptInterface(new WebAppInterface2(this, webView), "Android");
		Util.setupWebView(this, R.string.mpict_url, 640);
		webView.setWebViewClient(new WVClient(this, webView));
	}
}
