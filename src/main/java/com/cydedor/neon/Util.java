/*
 * Static helpers for Android views: releasing drawables and web views, scaling coordinates written
 * for a 640 by 960 reference screen to the current display, converting between pixels and dp,
 * looking up resources by name, formatting amounts and configuring a WebView. setImageSize and
 * setPosition go through getDisplayX and getDisplayY. Those two query the default display on every
 * call and divide by SUPPORTSIZEX or SUPPORTSIZEY, so changing those fields rescales every later
 * layout call.
 */
package com.cydedor.neon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Util {
	/**
	 * These are the reference width and height that layout coordinates are written for; they are
	 * mutable and shared by all callers.
	 */
	public static int SUPPORTSIZEX = 640;
	public static int SUPPORTSIZEY = 960;
	
	public static void cleanView(View v) {
		v.setBackgroundDrawable(null);
	}

	public static void cleanImageView(ImageView v) {
		v.setImageDrawable(null);
		cleanView(v);
	}

	/**
	 * Loading stops and both clients are detached before destroy(), so no callbacks reach them
	 * during teardown; passing true also clears the disk cache.
	 */
	public static void cleanWebView(WebView v) {
		v.stopLoading();
		v.setWebChromeClient(null);
		v.setWebViewClient(null);
		v.clearCache(true);
		v.destroy();
		cleanView(v);
	}

	/**
	 * Only direct children are cleaned; a nested ViewGroup child just loses its background, and
	 * its own children are left as they are.
	 */
	public static void cleanViewGroup(ViewGroup v) {
		final int length = v.getChildCount();
		for (int i = 0; i < length; i++) {
			View child = v.getChildAt(i);
			if (child instanceof ImageView) {
				cleanImageView((ImageView) child);
			} else if (child instanceof WebView) {
				cleanWebView((WebView) child);
			} else {
				cleanView(child);
			}
		}
		cleanView(v);
	}

	/**
	 * 端末の表示サイズに基づき、支援する腕x解像度の座標をピクセル座標に変換します<br>
	 * 
	 * @param x
	 * @return x
	 */
	public static int getDisplayX(Context context, int x) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Float division comes before scaling: a 720 px wide display gives scale 1.125, so x = 100
		// maps to 112 after the int cast truncates 112.5.
		float scale = (float) disp.getWidth() / SUPPORTSIZEX;
		return (int) (x * scale);
	}

	/**
	 * 端末の表示サイズに基づき、支援する解像度のy座標をピクセル座標に変換します<br>
	 * 
	 * @param y
	 * @return y
	 */
	public static int getDisplayY(Context context, int y) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Same as getDisplayX, but vertical: a 1280 px tall display gives a scale of about 1.333,
		// so y = 300 maps to 400.
		float scale = (float) disp.getHeight() / SUPPORTSIZEY;
		return (int) (y * scale);
	}

	/**
	 * AndroidDeviceの表示幅を取得します。<br>
	 * 
	 * @param context
	 */
	public static int getDispalayWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getWidth();
	}

	/**
	 * AndroidDeviceの表示高さを取得します。<br>
	 * 
	 * @param context
	 */
	public static int getDispalayHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getHeight();
	}

	/**
	 * ImageViewの大きさを変更します。<br>
	 * -1の場合は実行時の画像[width,height]をそのまま使用します。<br>
	 * 
	 * @param act
	 * @param resId
	 * @param width
	 * @param height
	 */
	public static void setImageSize(Activity act, int resId, int width,
			int height) {
		View v = act.findViewById(resId);
		setImageSize(act, v, width, height);
	}

	/**
	 * ImageViewの大きさを変更します。<br>
	 * -1の場合は実行時の画像[width,height]をそのまま使用します。<br>
	 * 
	 * @param act
	 * @param v
	 * @param width
	 * @param height
	 */
	public static void setImageSize(Activity act, View v, int width, int height) {
		// The view must already have layout params, normally set when it was added to a parent, or
		// this call chain fails.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// -1 leaves that dimension unchanged; any other value, including 0, is read as reference
		// units and scaled to pixels.
		if (width != -1) {
			params.width = Util.getDisplayX(act, width);
		}
		if (height != -1) {
			params.height = Util.getDisplayY(act, height);
		}
		v.setLayoutParams(params);
	}

	/**
	 * 画像の位置を変更します。<br>
	 * 
	 * @param act
	 * @param resId
	 * @param x
	 * @param y
	 */
	public static void setPosition(Activity act, int resId, int x, int y) {
		View v = act.findViewById(resId);
		setPosition(act, v, x, y);
	}

	/**
	 * 画像の位置を変更します。<br>
	 * 
	 * @param act
	 * @param v
	 * @param x
	 * @param y
	 */
	public static void setPosition(Activity act, View v, int x, int y) {
		// The cast requires RelativeLayout params, so the view's parent must be a RelativeLayout;
		// x and y become the left and top margins in scaled pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		params.leftMargin = Util.getDisplayX(act, x);
		params.topMargin = Util.getDisplayY(act, y);
		v.setLayoutParams(params);
	}

	/**
	 * 指定したピクセル値をDIPに変換します。
	 * @param context
	 * @param px
	 * @return dp
	 */
	public static int pixelToDp(Context context, int px) {
		// density is pixels per dp, so at 2.0 an input of 300 px gives 150 dp; the result
		// truncates.
		float d = context.getResources().getDisplayMetrics().density;
		return (int) (px / d);
	}
	
	/**
	 * 指定したDIP値をピクセルに変換します。
	 * @param context
	 * @param dp
	 * @return pixel
	 */
	public static int dpToPixel(Context context, int dp) {
		float d = context.getResources().getDisplayMetrics().density;
		// This is the inverse of pixelToDp: at density 1.5, 10 dp gives 15 px; truncation can lose
		// a unit on a round trip.
		return (int) (dp * d);
	}



	/**
	 * 指定した名称の資源のIDを返します。<br>
	 * 
	 * @param ctx
	 * @param name
	 * @param type
	 * @return resId
	 */
	public static int getId(Context ctx, String name, String type) {
		Resources res = ctx.getResources();
		// getIdentifier returns 0 when this app's package has no resource with that name and type,
		// so callers must check for 0.
		return res.getIdentifier(name, type, ctx.getPackageName());
	}

	/**
	 * 指定した名称の画像資源のIDを返します。<br>
	 * 
	 * @param ctx
	 * @param name
	 * @return resId
	 */
	public static int getDrawableId(Context ctx, String name) {
		return (getId(ctx, name, "drawable"));
	}
	
	
	/**
	 * 指定した名称の生データ資源のIDを返します。<br>
	 * 
	 * @param ctx
	 * @param name
	 * @return resId
	 */
	public static int getRawId(Context ctx, String name) {
		return (getId(ctx, name, "raw"));
	}

	
	/**
	 * 現状の表示幅に対応する支援解像度比率を返します。<br>
	 * 
	 * @param context
	 * @return 支援解像度比率
	 */
	public static float getDispScaleX(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return (float) disp.getWidth() / SUPPORTSIZEX;
	}
	
	public static String toMoneyFormat(int money){
		// %,d groups digits with the default locale's separator, so 1234567 becomes 1,234,567 in
		// an English locale; a negative value keeps its sign.
		return(String.format("%,d",Integer.valueOf(money)));
	}
	
	public static void setupWebView(final Activity activity, int stringId, int width) {
		 int pixelWidth = Util.getDisplayX(activity, width);
		 // The initial scale is a percentage that fits a page 320 units wide into the scaled pixel
		 // width: a reference width of 640 on a 720 px display gives 720 px and a scale of 225.
		 Double scale = (Double.valueOf(pixelWidth) / Double.valueOf(320)) * 100;
		 WebView v = (WebView) activity.findViewById(R.id.webview);
	     v.setInitialScale(scale.intValue());
	     v.getSettings().setJavaScriptEnabled(true);
	     v.getSettings().setBuiltInZoomControls(true);
	     v.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                // Returning false lets the WebView load ordinary links itself; only a tap
	                // whose hit test is an image inside a link opens an external ACTION_VIEW
	                // activity and counts as handled.
	                boolean handled = false;
	                // Open tapped image links in an external viewer
	                if (view.getHitTestResult() != null
	                        && view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
	                        Uri uri = Uri.parse(url);
	                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                        activity.startActivity(intent);
	                        handled = true;
	                    }
	                return handled;
	            }
	        });
	    // The URL is read from string resource stringId, and the current layout must contain a
	    // WebView with id webview.
	    v.loadUrl(activity.getString(stringId));
	}
	
	public static void setupWebView64(final Activity activity, int stringId, int width) {
		 int pixelWidth = Util.getDisplayX(activity, width);
		 // Same as setupWebView, but the page is treated as 64 units wide and the view has id
		 // ad_72: 72 reference units on a 640 px display give 72 px and a scale of 112.
		 Double scale = (Double.valueOf(pixelWidth) / Double.valueOf(64)) * 100;
		 WebView v = (WebView) activity.findViewById(R.id.ad_72);
	     v.setInitialScale(scale.intValue());
	     v.getSettings().setJavaScriptEnabled(true);
	     v.getSettings().setBuiltInZoomControls(true);
	     v.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                boolean handled = false;
	                // Open tapped image links in an external viewer
	                if (view.getHitTestResult() != null
	                        && view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
	                        Uri uri = Uri.parse(url);
	                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                        activity.startActivity(intent);
	                        handled = true;
	                    }
	                return handled;
	            }
	        });
	     v.loadUrl(activity.getString(stringId));
	}

}
