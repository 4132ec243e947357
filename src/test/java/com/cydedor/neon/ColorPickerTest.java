/*
 * Checks the colour dialog both as MainActivity opens it and when built directly. Views are found
 * by walking the dialog's tree in the order they were added. So index 3 among the SeekBars is blue
 * and the first Button is OK.
 */
package com.cydedor.neon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cydedor.colorpicker.ColorPickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
	private MainActivity activity;
	private int picked;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/** The dialog's views of one type, in the order they were added. */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		// A parent is matched before its children, so a ViewGroup of the type comes ahead of the
		// views it holds.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static <T extends View> List<T> find(Dialog dialog, Class<T> type) {
		return find(dialog.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	@Test
	public void pickedColourBecomesThePensAndClearsThePresets() {
		activity.findViewById(R.id.picker).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText hex = find(dialog, EditText.class).get(0);
		// Eight digits show that MainActivity opens the dialog with the alpha slider visible.
		assertEquals("FFFFFF44", hex.getText().toString());

		// With alpha visible, eight digits replace all four channels, giving 0x80123456.
		hex.setText("80123456");
		find(dialog, Button.class).get(0).performClick();
		MyView board = activity.findViewById(R.id.myview);
		assertEquals(0x80123456, board.getColor());
		// Picking a colour returns the third preset to its plain drawable.
		assertEquals(R.drawable.c_yellow,
				shadowOf(activity.findViewById(R.id.e_3).getBackground()).getCreatedFromResId());
		assertEquals(false, dialog.isShowing());
	}

	@Test
	public void hiddenAlphaSliderKeepsTheAlphaThatCame() {
		ColorPickerDialog dialog = new ColorPickerDialog(activity, 0x80112233);
		dialog.setHexValueEnabled(true);
		dialog.setOnColorChangedListener(color -> picked = color);
		dialog.show();
		EditText hex = find(dialog, EditText.class).get(0);
		// Alpha is hidden, so only the six colour digits show.
		assertEquals("112233", hex.getText().toString());

		// The typed FF alpha is ignored and the colour becomes 0x80445566; setting blue to 0x77
		// next gives 0x80445577.
		hex.setText("FF445566");
		find(dialog, SeekBar.class).get(3).setProgress(0x77);
		find(dialog, Button.class).get(0).performClick();
		assertEquals(0x80445577, picked);
	}
}
