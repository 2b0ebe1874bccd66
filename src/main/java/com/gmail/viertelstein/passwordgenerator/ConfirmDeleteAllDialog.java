/*
 * Asks the user to confirm clearing the whole history. The host is stored as the listener in
 * onAttach, and onCreateDialog then uses that same object both as the dialog's context (cast to
 * HistoryActivity) and as the target of the delete callback. Only the positive button acts; the
 * negative button just closes the dialog.
 */
package com.gmail.viertelstein.passwordgenerator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ConfirmDeleteAllDialog extends AppCompatDialogFragment {

    private DeleteAllListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This needs onAttach to have stored the host first, and the cast fails unless the host is
        // a HistoryActivity.
        final AlertDialog.Builder builder = new AlertDialog.Builder((HistoryActivity) listener);
        builder.setTitle(R.string.alertdialog_delete_all_title);
        builder.setMessage(R.string.alertdialog_delete_all_message);
        builder.setIcon(R.drawable.ic_delete_all_black);
        builder.setPositiveButton(R.string.alertdialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirmDelete();
            }
        });
        builder.setNegativeButton(R.string.alertdialog_button_keep, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // keep
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host does not implement DeleteAllListener.
        listener = (DeleteAllListener) context;
    }

    interface DeleteAllListener {
        void onConfirmDelete();
    }
}
