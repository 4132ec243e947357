package com.cydedor.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The gallery screen that R.id.wv opens, and the links its page holds. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private WebViewActivity gallery;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void open() {
		// Granted, so that the only activity the screen starts is the gallery.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.wv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		gallery = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		webView = gallery.findViewById(R.id.webview);
		client = shadowOf(webView).getWebViewClient();
	}

	private void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsTheGalleryPageWithItsClientAndInterface() {
		assertEquals(gallery.getString(R.string.mpict_url), shadowOf(webView).getLastLoadedUrl());
		assertTrue(client instanceof WVClient);
		assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface2);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void webLinksLoadInPlaceAndStoreLinksOpenOncePerSecond() {
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost/a"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://localhost/b"));

		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		assertEquals("market://details?id=x", shadowOf(gallery).getNextStartedActivity().getDataString());
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	@Test
	public void storeLinksWithNoStoreAppAreIgnored() {
		shadowOf(gallery.getApplication()).checkActivities(true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		((WebAppInterface2) shadowOf(webView).getJavascriptInterface("Android")).linkGooglePlay("x");
		assertTrue(new AppWebViewClient(gallery, webView).shouldOverrideUrlLoading(webView, "market://details?id=x"));
	}

	@Test
	public void deleteLinkAsksThenRunsThePagesDelete() {
		client.shouldOverrideUrlLoading(webView, "batu://7");
		assertEquals(gallery.getString(R.string.delete_q),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickYes();
		assertEquals("javascript:deleteGallery('7');", shadowOf(webView).getLastLoadedUrl());

		ShadowAlertDialog.reset();
		assertTrue(client.shouldOverrideUrlLoading(webView, "batu://abc"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pageInterfaceEscapesTheIdItDeletes() throws Exception {
		WebAppInterface2 page = (WebAppInterface2) shadowOf(webView).getJavascriptInterface("Android");
		// The page calls in on a thread of its own.
		Thread bridge = new Thread(() -> page.checkDelete("1');x('"));
		bridge.start();
		bridge.join();
		ShadowLooper.idleMainLooper();
		clickYes();
		assertEquals("javascript:deleteGallery('1\\u0027\\u0029\\u003bx\\u0028\\u0027');",
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void spinnerShowsWhileLoadingAndErrorsToast() {
		client.onPageStarted(webView, "http://localhost/", null);
		AlertDialog spinner = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(spinner.isShowing());
		client.onReceivedError(webView, -2, "down", "http://localhost/");
		assertFalse(spinner.isShowing());
		assertEquals("err!", ShadowToast.getTextOfLatestToast());
	}
}
