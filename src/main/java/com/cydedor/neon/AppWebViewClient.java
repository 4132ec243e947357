/*
 * Drives the pages of a WebView for its activity: a spinner dialog is shown while a page loads and
 * removed when it finishes or fails, and link navigation is routed by scheme. Web links load in
 * place, market links open through an external viewer at most once per second, and batu links with
 * a numeric host ask the user to confirm before the page's deleteGallery script is called with
 * that number. The progress dialog field is the shared state: null means no spinner is showing,
 * and the page callbacks create it or clear it.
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

public class AppWebViewClient extends WebViewClient {
	private WebViewActivity mActivity;
	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	/**
	 * Elapsed-realtime milliseconds of the last accepted launch; it starts at zero, so the first
	 * launch passes once the device has been up for more than a second.
	 */
	private  long lastUriLaunchTime;
	
	public AppWebViewClient(WebViewActivity activity, WebView webView) {
		super();
		mActivity = activity;
		mWebView = webView;
		mProgressDialog = null;
	}

	/**
	 * Callers must first check that mProgressDialog is non-null.
	 */
	private void dismissProgress() {
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}
	
	/**
	 * Abre una URI mientras se haya pasado al menos un segundo desde
	 * el ultimo intento de abrir una URI. 
	 * 
	 * Abre Market.
	 */
	private void openUri(String uriToLaunch) {
        long now = SystemClock.elapsedRealtime();
        // Example: a launch accepted at 5000 ms blocks calls until after 6000 ms; the time is
        // recorded before startActivity, so a launch with no handler still starts the one-second
        // wait.
        if (lastUriLaunchTime+1000 < now ) {
            lastUriLaunchTime = now;
            Uri launch = Uri.parse(uriToLaunch);
            Intent i = new Intent(Intent.ACTION_VIEW, launch);
            try {
                mActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
            }
        }
	}
	
	public void confirmDelete(final String galleryName) {
	    new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.delete_q)) 
        	.setPositiveButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			mWebView.loadUrl("javascript:deleteGallery('"+galleryName+"');");
        		}
        	}
        ).setNegativeButton(mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			dialog.dismiss();
        		}
        	}
        ).show();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if ( mProgressDialog != null ) {
			dismissProgress();
		}
	}

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if ( mProgressDialog == null ) {
			mProgressDialog = new ProgressDialog(view.getContext());
			mProgressDialog.setTitle(view.getContext().getString(R.string.communication));
			mProgressDialog.setMessage(view.getContext().getString(R.string.loading));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}
    }
	
	@Override
	public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
		if ( mProgressDialog != null ) 
			dismissProgress();
		Toast.makeText(view.getContext(), "err!", Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if ( url.startsWith("http:") || url.startsWith("https:") ) {
			return false;
		}

		if ( url.startsWith("market:") ) {
			openUri(url);
			return true;
		}

		if ( url.startsWith("batu:") ) {
			try {
				Uri launch = Uri.parse(url);
				String host = launch.getHost();
				// The host must parse as an int, or the exception is swallowed and no dialog
				// appears; turning the number back into a string changes a host such as 007 into
				// 7.
				int hostNum = Integer.parseInt(host);
				String hostNumStr = Integer.toString(hostNum);
				confirmDelete(hostNumStr);
			} catch (Exception e) {
				
			}
			return true;
		}
		// Any other scheme is consumed and ignored rather than loaded.
		return true;
	}
}
