/*
 * An object exposed to page JavaScript. Its two annotated methods let the page open a market:
 * details page for a package name and ask the user to confirm a deletion; when the user accepts,
 * deleteGallery is called back in the page. mFirstTime limits store launches to one per second,
 * counting from construction, so calls made less than a second after creation are ignored.
 * checkDelete needs the two-argument constructor, which sets mWebView.
 */
package com.cydedor.neon;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebAppInterface2 {
	Context mContext;
	private long mFirstTime;

	/** Instantiate the interface and set the context */
	WebAppInterface2(Context c) {
		mContext = c;
		// 二重起動防止タイマー
		mFirstTime = SystemClock.elapsedRealtime();
	}

	/** Instantiate the interface and set the context */
	public WebAppInterface2(Context c, WebView webView) {
		mContext = c;
		mWebView = webView;
		// 二重起動防止タイマー
		mFirstTime = SystemClock.elapsedRealtime();
	}

	private WebView mWebView;

	@JavascriptInterface
	public void linkGooglePlay(String packageName) {
		long firstTime = SystemClock.elapsedRealtime();
		// 二重起動防止
		if (mFirstTime + 1000 < firstTime) {
			mFirstTime = firstTime;
			// 手順１: URIを作成
			Uri uri = Uri.parse("market://details?id=" + packageName);

			// 手順２: Intentオブジェクトを生成
			Intent i = new Intent(Intent.ACTION_VIEW, uri);

			// 手順３: 実行してMarketの画面に
			try {
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
			}
		}
	}
	
	@JavascriptInterface
	public void checkDelete(final String id) {
		// Each dialog deletes the id it was opened for.
		// Bridge calls come on a background thread; the dialog is built on the main one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.delete_q))
				.setPositiveButton(mContext.getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This runs on the main thread from the dialog's button callback,
								// and the escaped id cannot break out of the quoted literal.
								mWebView.loadUrl("javascript:deleteGallery('" + escapeJsString(id) + "');");
							}
						}).setNegativeButton(mContext.getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return "";
		}
		// Same escaping as in WVClient: letters and digits pass through, and everything else
		// becomes a four-hex-digit escape.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
