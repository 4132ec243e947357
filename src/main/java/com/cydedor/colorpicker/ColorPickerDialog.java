/*
 * Holds one ARGB int, mColor, and keeps four 0–255 sliders and a hex field in step with it. A
 * slider move rebuilds the whole int from all four sliders, and a hex edit is parsed and merged
 * into it. Both paths end in setColor, which writes the value back into every view. The alpha
 * slider starts hidden but still holds mColor's alpha byte, so slider edits keep that byte.
 */
package com.cydedor.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with a slider for each channel (alpha only when it is made visible) and, when
 * enabled, a hex field. OK hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,
		TextWatcher, View.OnClickListener {

	public interface ColorListener {
		void onColorChanged(int color);
	}

	/**
	 * Bit positions of alpha, red, green and blue, in the order of the sliders.
	 */
	private static final int[] SHIFTS = { 24, 16, 8, 0 };

	private final SeekBar[] mSliders = new SeekBar[SHIFTS.length];
	private final EditText mHex;
	private ColorListener mListener;
	private int mColor;

	/**
	 * True while the views are set from mColor, so that their listeners do not set it back.
	 */
	private boolean mUpdating;

	public ColorPickerDialog(Context context, int color) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < SHIFTS.length; i++) {
			mSliders[i] = new SeekBar(context);
			// 255 is the largest value one channel byte holds, so progress maps one to one onto a
			// byte.
			mSliders[i].setMax(255);
			mSliders[i].setOnSeekBarChangeListener(this);
			layout.addView(mSliders[i]);
		}
		// Hidden before the setColor call below, so the first hex text has six digits; for
		// example, 0x80112233 shows as 112233.
		mSliders[0].setVisibility(View.GONE);
		mHex = new EditText(context);
		mHex.setSingleLine();
		mHex.setVisibility(View.GONE);
		mHex.addTextChangedListener(this);
		layout.addView(mHex);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(this);
		layout.addView(ok);
		setContentView(layout);
		setColor(color, false);
	}

	public void setAlphaSliderVisible(boolean visible) {
		mSliders[0].setVisibility(visible ? View.VISIBLE : View.GONE);
		// Rewrites the hex text in the new width: eight digits with alpha shown, six without.
		setColor(mColor, false);
	}

	public void setHexValueEnabled(boolean enabled) {
		mHex.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setOnColorChangedListener(ColorListener listener) {
		mListener = listener;
	}

	private boolean isAlphaVisible() {
		return mSliders[0].getVisibility() == View.VISIBLE;
	}

	private void setColor(int color, boolean fromHex) {
		mColor = color;
		mUpdating = true;
		for (int i = 0; i < SHIFTS.length; i++) {
			// Takes one byte per channel; 0x80112233 gives progress 0x80, 0x11, 0x22 and 0x33 in
			// slider order.
			mSliders[i].setProgress((color >>> SHIFTS[i]) & 0xff);
		}
		// The text is not written back when it came from the hex field, so the field keeps exactly
		// what was typed.
		if (!fromHex) {
			mHex.setText(isAlphaVisible() ? String.format("%08X", color)
					: String.format("%06X", color & 0xffffff));
		}
		mUpdating = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!mUpdating) {
			int color = 0;
			for (int i = 0; i < SHIFTS.length; i++) {
				// A hidden alpha slider still adds its byte, so slider edits never drop the alpha.
				color |= mSliders[i].getProgress() << SHIFTS[i];
			}
			setColor(color, false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Six digits set red, green and blue; eight set alpha too, when its slider is visible.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String hex = s.toString();
		if (mUpdating || (hex.length() != 6 && hex.length() != 8)) {
			return;
		}
		int color;
		try {
			// Parsed as a long because eight digits such as FF445566 exceed the int range; the
			// cast keeps the low 32 bits.
			color = (int) Long.parseLong(hex, 16);
		} catch (NumberFormatException e) {
			return;
		}
		if (hex.length() == 6 || !isAlphaVisible()) {
			// Keeps the current alpha; with mColor 0x80112233 and alpha hidden, FF445566 gives
			// 0x80445566.
			color = (mColor & 0xff000000) | (color & 0xffffff);
		}
		setColor(color, true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		// With no listener set, OK only closes the dialog.
		if (mListener != null) {
			mListener.onColorChanged(mColor);
		}
		dismiss();
	}
}
