/*
 * A WebViewClient that shows one spinner dialog while a page loads and routes custom link schemes.
 * http and https links load in the WebView itself. market: links open an external viewer at most
 * once per second. batu: links whose host parses as an integer ask for confirmation and then call
 * deleteGallery in the page. progressDialog is shared state: onPageStarted creates it only when
 * none exists, and the finish and error callbacks dismiss it and set it to null so the next load
 * can show a new one.
 */
package com.cydedor.neon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/*================================================================================
 * WebViewクライアントクラス
 *================================================================================
 */
public class WVClient extends WebViewClient {

	/*================================================================================
	 * フィールド
	 *================================================================================
	 */
	private WebViewActivity webViewAct = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Holds the elapsed-realtime millis of the last accepted market: launch; it starts at 0, so
	 * the first tap passes once the device has been up for over a second.
	 */
	private long mFirstTime;

	private WebView webView;

	/*================================================================================
	 * コンストラクタ
	 *================================================================================
	 */
	public WVClient() {
		super();
	}

	/*================================================================================
	 * コンストラクタ
	 * 		activity
	 *================================================================================
	 */
	public WVClient(WebViewActivity activity) {
		super();
		webViewAct = activity;
	}
	
	/*================================================================================
	 * コンストラクタ
	 * 		activity, webView
	 *================================================================================
	 */
	public WVClient(WebViewActivity activity, WebView webView) {
		super();
		webViewAct = activity;
		this.webView = webView;
	}

	/*================================================================================
	 * プログレスダイアログ閉じる
	 *================================================================================
	 */
	private void disimissDialog() {
		// Callers check for null first; setting the field to null afterwards lets onPageStarted
		// build a fresh dialog for the next load.
		progressDialog.dismiss();
		progressDialog = null;
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true tells the WebView not to load the URL itself; only http and https return false, so
		// every other scheme, including unrecognised ones, is not loaded.
		boolean overrideLoading = true;
		if (url.startsWith("http:") || url.startsWith("https:")) {
			overrideLoading = false;
		} else if (url.startsWith("market:")) {
			linkGooglePlay(url);
		} else if (url.startsWith("batu:")) {
			try {
				int id = Integer.parseInt(Uri.parse(url).getHost());
				checkDelete(Integer.toString(id));
			} catch (Exception e) {

			}
		}

		return overrideLoading;
	}

	/*================================================================================
	 * ページロードスタート
	 *		view	-	WebView
	 *		url		-	URL文字列
	 *		favicon	-	ファビコン(アイコン)
	 *================================================================================
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		//ProgressDialogがnullの場合のみ実行する
		if( progressDialog == null ){
			// Because of the null check, a repeated start before a finish keeps the open dialog
			// instead of stacking another one.
			progressDialog	 = new ProgressDialog(view.getContext());
			progressDialog.setTitle(view.getContext().getString(R.string.communication));
			progressDialog.setMessage(view.getContext().getString(R.string.loading));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	/*================================================================================
	 * ページロードエンド
	 *		view	-	WebView
	 *		url		-	URL文字列
	 *================================================================================
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		/*ProgressDialogがnullでない場合のみ remove する*/
		if( progressDialog != null ){
			disimissDialog();
		}
	}

	/*================================================================================
	 *ページロードエラー
	 *		view		-	WebView
	 *		errorCode	-	エラーコード
	 *		description	-	エラー内容
	 *		failingUrl	-	エラーが起きたURL
	 *================================================================================
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		if( progressDialog != null ){
			// The spinner is closed before the toast so an error does not leave it showing; if
			// onPageFinished follows, its null check skips a second dismissal.
			disimissDialog();
		}
		//エラー通知
		Toast.makeText(view.getContext(), "err!", Toast.LENGTH_LONG).show();
	}

	private void linkGooglePlay(String url) {
		long firstTime = SystemClock.elapsedRealtime();
		//二重起動防止
		if (mFirstTime + 1000 < firstTime) {
			mFirstTime = firstTime;
			Uri uri = Uri.parse(url);

			//Intentオブジェクトを生成
			Intent i = new Intent(Intent.ACTION_VIEW, uri);

			try {
				// If no app handles the URI, the exception is caught and nothing is shown; the
				// timestamp has already been updated.
				webViewAct.startActivity(i);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	public void checkDelete(final String id) {
		// Each dialog deletes the id it was opened for.
		new AlertDialog.Builder(webViewAct)
		.setTitle(webViewAct.getString(R.string.delete_q))
		.setPositiveButton(webViewAct.getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is escaped before it goes into the single-quoted script literal
						// that is passed to the page's deleteGallery function.
						webView.loadUrl("javascript:deleteGallery('" + escapeJsString(id) + "');");
					}
				}).setNegativeButton(webViewAct.getString(R.string.no),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// ASCII letters and digits pass through; every other UTF-16 unit becomes a backslash-u
			// escape of four hex digits, so an apostrophe becomes backslash u 0027 and cannot
			// close the quote. null returns an empty string.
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
