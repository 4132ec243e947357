/*
 * Drives the drawing screen through clicks, menu items, dialogs and activity results. It checks
 * the board's pen colour through getColor and its width read from the private mStrokeWidth field.
 * It also checks which drawable each button shows, judged by the resource its background was
 * created from. A selected preset or eraser shows a drawable ending in 2 or 3, and selecting one
 * returns the others to their plain drawables.
 */
package com.cydedor.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The drawing screen's controls, at density 2 so that widths in pixels differ from progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-xhdpi")
public class MainActivityTest {
	private MainActivity activity;
	private MyView board;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
		board = activity.findViewById(R.id.myview);
	}

	private int background(int id) {
		// Returns the resource id the background drawable came from, so a test can tell c_yellow
		// from c_yellow2.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private int penWidth() throws Exception {
		// Read by reflection because MyView has a setter for the width but no getter; renaming the
		// field breaks this helper.
		Field field = MyView.class.getDeclaredField("mStrokeWidth");
		field.setAccessible(true);
		return field.getInt(board);
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the click queued on the main looper before the test checks the result.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensWithBarsAndThirdPresetAndAsksForStorage() {
		// A width and a bitmap show that the board was laid out and onSizeChanged ran.
		assertTrue(board.getWidth() > 0 && board.getmBitmap() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menuTop).getVisibility());
		assertEquals(R.drawable.c_yellow2, background(R.id.e_3));
		assertEquals(Color.parseColor("#ffffff44"), board.getColor());
		// The storage permission is requested at start with request code 1.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void refusedPermissionIsExplained() {
		// A refusal for that request code shows the NoPermission message.
		activity.onRequestPermissionsResult(1, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(activity.getString(R.string.NoPermission),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void presetTappedTwiceWidensAndSeekBarFollows() throws Exception {
		// At density 2 the width in pixels is twice the bar's progress. The first tap on e_1 gives
		// 20 px and progress 10, the second gives 60 px and progress 30, and setProgress(7) sets
		// 14 px.
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		activity.findViewById(R.id.e_1).performClick();
		assertEquals(Color.WHITE, board.getColor());
		assertEquals(20, penWidth());
		assertEquals(10, seekBar.getProgress());
		assertEquals(R.drawable.c_white2, background(R.id.e_1));
		// Selecting e_1 returns e_3, the preset selected at start, to its plain drawable.
		assertEquals(R.drawable.c_yellow, background(R.id.e_3));

		activity.findViewById(R.id.e_1).performClick();
		assertEquals(60, penWidth());
		assertEquals(30, seekBar.getProgress());
		assertEquals(R.drawable.c_white3, background(R.id.e_1));

		seekBar.setProgress(7);
		assertEquals(14, penWidth());
	}

	@Test
	public void eraserAndColourListSetTheirColourAndWidth() throws Exception {
		activity.findViewById(R.id.eraser).performClick();
		assertEquals(Color.BLACK, board.getColor());
		assertEquals(50, penWidth());
		assertEquals(R.drawable.eraser2, background(R.id.eraser));
		assertEquals(R.drawable.c_yellow, background(R.id.e_3));

		// Colour list item 1 is red #ffff4444 at width 10; it selects preset e_2 and unselects the
		// eraser.
		shadowOf(activity).clickMenuItem(R.id.menu1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Color.parseColor("#ffff4444"), board.getColor());
		assertEquals(10, penWidth());
		assertEquals(R.drawable.c_red2, background(R.id.e_2));
		assertEquals(R.drawable.eraser, background(R.id.eraser));

		shadowOf(activity).clickMenuItem(R.id.menu1);
		// Item 5 acts like the eraser button: black at width 50.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals(Color.BLACK, board.getColor());
		assertEquals(50, penWidth());
		assertEquals(R.drawable.eraser2, background(R.id.eraser));
		assertEquals(R.drawable.c_red, background(R.id.e_2));
	}

	@Test
	public void loadedPictureIsFittedOntoTheBoardWithThePenReset() throws Exception {
		// The eraser is chosen first, so the check after loading shows the pen going back to white
		// at width 10.
		activity.findViewById(R.id.eraser).performClick();
		activity.findViewById(R.id.load).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri uri = Uri.parse("content://media/external/images/media/1");
		// The shadow decoder reports a 200 by 100 picture for this Uri, so the board must be that
		// size times the fit scale.
		ShadowBitmapFactory.provideWidthAndHeightHints(uri, 200, 100);
		shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(uri));
		Display display = activity.getWindowManager().getDefaultDisplay();
		float scale = MainActivity.computeFitScale(display.getWidth(), display.getHeight(), 200, 100);
		assertEquals(Math.round(200 * scale), board.getmBitmap().getWidth());
		assertEquals(Math.round(100 * scale), board.getmBitmap().getHeight());
		assertEquals(Color.WHITE, board.getColor());
		assertEquals(10, penWidth());
	}

	@Test
	public void fitScaleCoversBothScreenAndPictureOrientations() {
		// Each expected value is the smaller of the two screen-to-picture ratios: 720/600 = 1.2
		// against 1280/800 = 1.6, and 720/800 = 0.9 against 1280/600 ≈ 2.13.
		assertEquals(1.2f, MainActivity.computeFitScale(720, 1280, 600, 800), 1e-6);
		assertEquals(0.9f, MainActivity.computeFitScale(720, 1280, 800, 600), 1e-6);
		assertEquals(1.2f, MainActivity.computeFitScale(1280, 720, 800, 600), 1e-6);
		assertEquals(0.9f, MainActivity.computeFitScale(1280, 720, 600, 800), 1e-6);
	}

	@Test
	public void storeLinksOpenTheirUrls() {
		activity.findViewById(R.id.dx).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The dx button opens an https store link, while menu6 opens a market: link.
		assertEquals("https://market.android.com/details?id=com.cydedor.neon.dx", intent.getDataString());

		shadowOf(activity).clickMenuItem(R.id.menu6);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.cydedor.kokuban.dx", intent.getDataString());

		// With no app for the link, the tap does nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.dx).performClick();
		shadowOf(activity).clickMenuItem(R.id.menu6);
	}

	@Test
	public void shareWithoutAWrittenFileSharesNothing() throws Exception {
		// Empties the queue of started activities, so a null below means share started nothing.
		shadowOf(activity).clearNextStartedActivities();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file where the picture folder goes makes the write fail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.cydedor.neon").createNewFile());
		activity.findViewById(R.id.share).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With storage unmounted, both the share button and menu5 show the no_sdcard dialog
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.findViewById(R.id.share).performClick();
		shadowOf(activity).clickMenuItem(R.id.menu5);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.no_sdcard),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aboutShowsItsTextWithLinks() {
		activity.findViewById(R.id.setting).performClick();
		// The about dialog's view is a ScrollView whose first child holds the aboutas text;
		// getUrls shows its links are live spans.
		ScrollView view = (ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		TextView text = (TextView) view.getChildAt(0);
		assertEquals(activity.getString(R.string.aboutas), text.getText().toString());
		assertTrue(text.getUrls().length > 0);
	}

	@Test
	public void onoffHidesAndShowsBothBars() {
		View onoff = activity.findViewById(R.id.onoff);
		// The bars become INVISIBLE, not GONE, and the toggle's icon flips between up and down.
		onoff.performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.menuTop).getVisibility());
		assertEquals(R.drawable.up, background(R.id.onoff));
		onoff.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menuTop).getVisibility());
		assertEquals(R.drawable.down, background(R.id.onoff));
	}

	@Test
	public void backAsksBeforeLeaving() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The back key opens the end_check question; the negative button keeps the screen and the
		// positive one finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.end_check), shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
