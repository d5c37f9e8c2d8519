/*
 * Builds and shows a dialog with a masked numeric field. OK hands the typed text to the listener's
 * onApplyPin and Cancel calls onCancelPin. The dialog checks nothing itself, so deciding whether
 * the PIN is right is up to the listener. Each call to show builds a new dialog and a new field.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the parent PIN and hands it to the listener.
 */
public class PinDialog {
    private final Context context;
    private final PinListener listener;

    public PinDialog(Context context, PinListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        final EditText pinField = new EditText(context);
        // Digits-only input that is masked like a password.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle("Enter PIN")
                .setView(pinField)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as typed, and it can be empty.
                        listener.onApplyPin(pinField.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog with Back or by tapping outside it calls neither
                        // listener method, because only the two buttons have listeners.
                        listener.onCancelPin();
                    }
                })
                .show();
    }
}
