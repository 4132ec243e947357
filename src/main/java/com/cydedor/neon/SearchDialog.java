/*
 * Shows a search dialog with two text fields and OK and Cancel buttons, sized to 80 percent of the
 * display width. Every constructor loads the layout, sets the title and width, and then wires both
 * buttons to this dialog's onClick. OK passes the key-name text and the keyword text to the
 * SearchDialogCallback given to the first constructor and leaves the dialog open. Cancel is the
 * only path here that dismisses it.
 */
package com.cydedor.neon;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class SearchDialog extends Dialog implements View.OnClickListener {

	private int mID;
	private String mValue;
	private ProgressDialog progressDialog;
	private Context con;
	private SearchDialogCallback mCallback;
	private EditText eKeyword;
	private EditText eKeyName;

	public String getValue() {
		return mValue;
	}

	public SearchDialog(Context context, SearchDialogCallback callback) {
		super(context);
		con = context;
		// The layout must be set before initControll runs, because findViewById finds the buttons
		// only after the layout is inflated.
		setContentView(R.layout.search_dialog);
		mCallback = callback;
		initDialog();
		initControll();

	}

	public SearchDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		con = context;
		setContentView(R.layout.search_dialog);
		initDialog();
		initControll();
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
		con = context;
		setContentView(R.layout.search_dialog);
		initDialog();
		initControll();
	}

	public SearchDialog(Context context) {
		super(context);
		con = context;
		setContentView(R.layout.search_dialog);
		initDialog();
		initControll();
	}

	private void initDialog() {
		this.setTitle(con.getString(R.string.search));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) con
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// A 720 px wide display gives 576 px; the int cast truncates any fraction.
		lp.width = (int) (disp.getWidth() * 0.8);
		getWindow().setAttributes(lp);
	}

	private void initControll() {
		setButtonClickListner(R.id.buttonOK);
		setButtonClickListner(R.id.buttonCancel);
	}

	private void setButtonClickListner(int id) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonOK:
			eKeyName = (EditText) findViewById(R.id.eKeyName);
			eKeyword = (EditText) findViewById(R.id.eKeyword);
			// Only the constructor that takes a callback sets it, so with the other constructors
			// OK does nothing.
			if (mCallback != null) {
				mCallback.onDialogOK(eKeyName.getText().toString(),
						eKeyword.getText().toString());
			}
			break;
		case R.id.buttonCancel:
			dismiss();
			break;
		}

	}
}
