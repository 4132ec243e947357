/*
 * Shows a dialog with no title where the user enters a name and a comment and must retype a random
 * four-character alphanumeric code generated when the dialog is built. Pressing OK compares the
 * typed code with the generated one: on a match the name and comment go to the handler's
 * startUpload, otherwise a toast is shown, and neither case closes the dialog. Cancel dismisses
 * it.
 */
package com.cydedor.neon;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.RandomStringUtils;

public class SendDialog extends Dialog implements View.OnClickListener{
    private SubmitHandler listener;
    private EditText nameEdit;
    private EditText commentEdit;
    private Context context;
    private String expectedPassword;

    public SendDialog (Context context, SubmitHandler l, String lastName) {
        super(context);
        this.context = context;
        // The window feature must be requested before setContentView, and the layout must be set
        // before any findViewById call below can find the fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_dialog);
        listener = l;
        EditText n = (EditText)findViewById(R.id.eName);
        n.setText(lastName);
        setupViews();
        addButtonListeners();
    }

    private void addButtonListeners() {
        bindClickListener(R.id.buttonOK);
        bindClickListener(R.id.buttonCancel);
    }

    private void bindClickListener (int buttonResourceId) {
        Button button = (Button)findViewById(buttonResourceId);
        button.setOnClickListener(this);
    }

    /**
     * Ajusta el ancho del dialogo al 80% del ancho de la pantalla y muestra
     * la contrasena generada que el usuario debe repetir.
     */
    private void setupViews() {
        setTitle(context.getString(R.string.contribution));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Example: a display 1080 pixels wide gives a dialog 864 pixels wide.
        lp.width = (int)(d.getWidth() * 0.8);
        getWindow().setAttributes(lp);

        TextView tPass = (TextView)findViewById(R.id.tPass);
        // A new code is drawn for each dialog instance, so reopening the dialog shows a different
        // one.
        expectedPassword = RandomStringUtils.randomAlphanumeric(4);
        tPass.setText(" " + expectedPassword);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.buttonOK:
                TextView ePassword = (TextView)findViewById(R.id.ePassword);
                String ePassText = ePassword.getText().toString();

                // The comparison is exact and case-sensitive, and the typed text is not trimmed.
                if ( expectedPassword.equals( ePassText) ) {
                    nameEdit = (EditText)findViewById(R.id.eName);
                    commentEdit = (EditText)findViewById(R.id.eComment);

                    String name = nameEdit.getText().toString();
                    String comment = commentEdit.getText().toString();
                    listener.startUpload(name, comment);
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.no_password),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.buttonCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
