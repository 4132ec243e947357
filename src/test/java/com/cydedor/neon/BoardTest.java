/*
 * Each test starts MainActivity fresh with external storage mounted and draws by sending touch
 * events straight to MyView. It then reads pixels from the board's bitmap, and native graphics
 * mode makes those pixels real. Drawn pixels are checked against the starting pen colour
 * #ffffff44, and untouched ones against black.
 */
package com.cydedor.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawing board and the pictures made from it, with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class BoardTest {
	private MainActivity activity;
	private MyView board;

	@Before
	public void start() {
		// Set before the activity starts so the app sees mounted storage from the beginning; one
		// test unmounts it later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(MainActivity.class);
		board = activity.findViewById(R.id.myview);
	}

	/** A horizontal finger stroke from x1 to x2 along y. */
	private void stroke(float x1, float x2, float y) {
		long t = SystemClock.uptimeMillis();
		// Sends DOWN, one MOVE at the midpoint, then UP; only UP commits the Path to the bitmap,
		// so all three are needed.
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y, 0));
	}

	private int pixel(int x, int y) {
		return board.getmBitmap().getPixel(x, y);
	}

	private String savedPath() {
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast is the file path followed by the save_ok text, so cutting that suffix leaves
		// the path.
		return toast.substring(0, toast.length() - activity.getString(R.string.save_ok).length());
	}

	@Test
	public void strokeDrawsInThePensColour() {
		stroke(20, 120, 60);
		assertEquals(Color.parseColor("#ffffff44"), pixel(70, 60));
		// Three pixels off the stroke's centre line is still inside the pen width; twenty pixels
		// off stays black.
		assertEquals(Color.parseColor("#ffffff44"), pixel(70, 63));
		assertEquals(Color.BLACK, pixel(70, 80));
	}

	@Test
	public void undoTakesOnlyTheLastStrokeAndClearLeavesBlack() {
		stroke(20, 120, 60);
		stroke(20, 120, 100);
		// The back button undoes one stroke: the one at y 60 stays and the one at y 100 goes.
		activity.findViewById(R.id.back).performClick();
		assertEquals(Color.parseColor("#ffffff44"), pixel(70, 60));
		assertEquals(Color.BLACK, pixel(70, 100));

		activity.findViewById(R.id.clear).performClick();
		assertEquals(Color.BLACK, pixel(70, 60));
	}

	@Test
	public void saveWritesTodaysPngInThePackagesFolder() throws Exception {
		stroke(20, 120, 60);
		activity.findViewById(R.id.save).performClick();
		File file = new File(savedPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "com.cydedor.neon"), file.getParentFile());
		// The name must begin with the current date in yyyyMMdd- form.
		assertTrue(file.getName().startsWith(new SimpleDateFormat("yyyyMMdd-").format(new Date())));
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
		assertEquals(Color.parseColor("#ffffff44"), saved.getPixel(70, 60));
	}

	@Test
	public void saveWithoutStorageShowsDialogAndWritesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.findViewById(R.id.save).performClick();
		assertEquals(activity.getString(R.string.no_sdcard),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Not even the picture folder is created.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.cydedor.neon").exists());
	}

	@Test
	public void shareSendsTheSavedPng() throws Exception {
		// No stroke is drawn first; sharing saves the board whatever it holds and sends that
		// file's Uri.
		activity.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(BitmapFactory.decodeStream(new FileInputStream(stream.getPath())));
	}

	@Test
	public void immutablePictureBecomesABoardThatTakesStrokes() {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		// Given an immutable copy, so strokes can land only if setmBitmap draws onto its own
		// mutable copy; the blue at y 20 shows the picture stays under the stroke.
		board.setmBitmap(picture.copy(Bitmap.Config.ARGB_8888, false));
		stroke(20, 120, 60);
		assertEquals(Color.parseColor("#ffffff44"), pixel(70, 60));
		assertEquals(Color.BLUE, pixel(70, 20));
	}
}
