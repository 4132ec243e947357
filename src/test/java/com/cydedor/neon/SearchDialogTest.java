/*
 * Checks SearchDialog built with and without a callback. With one, OK hands the key-name field and
 * then the keyword field to it, and the dialog stays open until Cancel dismisses it. Without one,
 * OK still runs without error and leaves the dialog showing.
 */
package com.cydedor.neon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {
	private String[] received;

	@Test
	public void okHandsBothFieldsOnAndStaysOpenCancelCloses() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Stores both arguments so the test can compare them after OK is clicked.
		SearchDialog dialog = new SearchDialog(activity, (keyName, value) -> received = new String[] { keyName, value });
		dialog.show();
		((EditText) dialog.findViewById(R.id.eKeyName)).setText("name");
		((EditText) dialog.findViewById(R.id.eKeyword)).setText("neon");
		dialog.findViewById(R.id.buttonOK).performClick();
		assertArrayEquals(new String[] { "name", "neon" }, received);
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.buttonCancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogWithoutCallbackShowsTheSearchFields() {
		SearchDialog dialog = new SearchDialog(Robolectric.setupActivity(MainActivity.class));
		dialog.show();
		((EditText) dialog.findViewById(R.id.eKeyword)).setText("neon");
		dialog.findViewById(R.id.buttonOK).performClick();
		// OK never closes the dialog, with or without a callback.
		assertTrue(dialog.isShowing());
	}
}
