/*
 * Robolectric tests that post a picture through MainActivity's send dialog to a local HttpServer
 * bound to the host and port of R.string.mpict_url. That server keeps each request body sent to
 * the URL's path plus "/Uploads". Each test gets a fresh activity with storage mounted, starts the
 * server only if it needs the post to succeed, and fills the dialog through post. Because the
 * upload finishes off the test thread, tests use waitFor to poll while running the main looper.
 * They then check the multipart fields, the toast, the dialog and spinner state, and that no PNG
 * file is left behind.
 */
package com.cydedor.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Posting to the gallery, against a server at R.string.mpict_url on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private MainActivity activity;
	private HttpServer server;
	/**
	 * Synchronized because the server's handler thread adds bodies while the test thread reads
	 * them. Bodies are decoded as ISO-8859-1 so each byte becomes one char, which keeps binary PNG
	 * bytes comparable.
	 */
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void startServer() throws Exception {
		URI url = URI.create(activity.getString(R.string.mpict_url));
		// A backlog of 0 lets the system pick its default queue length.
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath() + "/Uploads", exchange -> {
			posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			// A length of -1 sends no response body, so 200 alone reports success.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	/** Opens the post dialog from R.id.send and presses OK with the given name, comment and code. */
	private SendDialog post(String name, String comment, String code) {
		activity.findViewById(R.id.send).performClick();
		SendDialog dialog = (SendDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.eName)).setText(name);
		((TextView) dialog.findViewById(R.id.eComment)).setText(comment);
		// With a null code, the text shown in tPass is typed back as the code, which gets the post
		// past the code check; any other code, such as "wrong!", is typed as given.
		String shown = ((TextView) dialog.findViewById(R.id.tPass)).getText().toString().trim();
		((TextView) dialog.findViewById(R.id.ePassword)).setText(code == null ? shown : code);
		dialog.findViewById(R.id.buttonOK).performClick();
		return dialog;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 25 ms, about 5 seconds; each round runs queued main-looper tasks
		// so callbacks from the upload can fire.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition never became true within the time limit.
		assertTrue(done.getAsBoolean());
	}

	private static String field(String post, String name) {
		// Matches the part header holding name="<name>", any further header lines and the blank
		// line, then lazily captures the value up to CRLF followed by "--". DOTALL lets binary
		// values span line breaks; for example, name="name"\r\n\r\nAnn\r\n--b yields "Ann".
		Matcher m = Pattern.compile("name=\"" + name + "\"[^\r]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
				Pattern.DOTALL).matcher(post);
		return m.find() ? m.group(1) : null;
	}

	private static void assertNoPngLeft() {
		// Passes only if the app's folder under external storage exists and is empty, so the
		// picture saved for the post was removed.
		File[] left = new File(Environment.getExternalStorageDirectory(), "com.cydedor.neon").listFiles();
		assertEquals(0, left.length);
	}

	@Test
	public void postSendsThePictureWithItsFieldsThenCloses() throws Exception {
		startServer();
		SendDialog dialog = post("Ann", "Hello", null);
		// The activity clearing sendDialog marks the end of the post.
		waitFor(() -> activity.sendDialog == null);
		assertEquals(1, posts.size());
		String sent = posts.get(0);
		assertTrue(field(sent, "upfile").startsWith("\u0089PNG"));
		assertEquals("Ann", field(sent, "name"));
		assertEquals("Hello", field(sent, "comment"));
		assertEquals("com.cydedor.neon", field(sent, "packageName"));
		assertEquals(activity.getString(R.string.contribution_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertNull(activity.progressDialog);
		assertNoPngLeft();

		// The next post starts with the name filled in and sends the same uuid.
		activity.findViewById(R.id.send).performClick();
		SendDialog next = (SendDialog) ShadowDialog.getLatestDialog();
		assertEquals("Ann", ((TextView) next.findViewById(R.id.eName)).getText().toString());
		// Dismissed so that post opens a new dialog and getLatestDialog returns that one.
		next.dismiss();
		post("Bob", "Again", null);
		waitFor(() -> activity.sendDialog == null);
		assertEquals(field(sent, "uuid"), field(posts.get(1), "uuid"));
		// 36 is the length of a UUID in its usual hyphenated text form.
		assertEquals(36, field(sent, "uuid").length());
	}

	@Test
	public void postWithoutStorageClosesTheSpinner() throws Exception {
		// Set after the activity is built, so only the post sees unmounted storage; no server is
		// started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SendDialog dialog = post("Ann", "Hello", null);
		waitFor(() -> activity.progressDialog == null);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void wrongCodePostsNothing() throws Exception {
		startServer();
		SendDialog dialog = post("Ann", "Hello", "wrong!");
		// Checked straight after the click with no waiting, so the rejection and its toast happen
		// on the main thread.
		assertEquals(activity.getString(R.string.no_password), ShadowToast.getTextOfLatestToast());
		assertNull(activity.progressDialog);
		assertTrue(dialog.isShowing());
		assertTrue(posts.isEmpty());
	}

	@Test
	public void failedPostSaysSoAndKeepsTheDialog() throws Exception {
		// No server is listening, so the upload to mpict_url fails.
		SendDialog dialog = post("Ann", "Hello", null);
		waitFor(() -> activity.progressDialog == null);
		assertEquals(activity.getString(R.string.contribution_ng), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNoPngLeft();
	}
}
