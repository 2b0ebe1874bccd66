/*
 * Shows the history entry the adapter last reported as clicked: its password colored character by
 * character, its length and its formatted timestamp, above a note field prefilled with the current
 * note. The host is stored as the listener in onAttach and is also cast to HistoryActivity in
 * onCreateDialog to reach its inflater, resources and adapter. Apply hands the field's raw text to
 * onNoteEdited, and the host decides how an empty note is stored.
 */
package com.gmail.viertelstein.passwordgenerator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

public class EditNoteDialog extends AppCompatDialogFragment {

    interface NoteEditListener {
        void onNoteEdited(String note);
    }
    private NoteEditListener listener;
    private EditText noteEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This depends on onAttach having run, and the cast fails unless the host is a
        // HistoryActivity.
        HistoryActivity history = (HistoryActivity) listener;

        // get dialog layout
        View editNoteView = history.getLayoutInflater().inflate(R.layout.edit_note_layout, null);
        TextView passwordTextView = editNoteView.findViewById(R.id.tv_password);
        TextView lengthTextView = editNoteView.findViewById(R.id.tv_length);
        TextView timestampTextView = editNoteView.findViewById(R.id.tv_timestamp);
        noteEditText = editNoteView.findViewById(R.id.et_note);

        // get clicked configToEdit from history adapter
        Configuration configToEdit = history.getAdapter().getClickedConfiguration();

        // build colored character span for the password
        SpannableString coloredPassword;
        // spanColors is read by character position, so it needs at least one color per password
        // character; for example "aB3" needs colors at indices 0 to 2, or get(i) throws.
        Objects.requireNonNull(configToEdit.spanColors, "configToEdit.spanColors must not be null!");
        coloredPassword = new SpannableString(configToEdit.password);
        for (int i = 0; i < configToEdit.password.length(); i++) {
            ForegroundColorSpan fcsToAdd = new ForegroundColorSpan(configToEdit.spanColors.get(i));
            // Each span covers exactly the range [i, i+1), so character i gets color
            // spanColors[i].
            coloredPassword.setSpan(fcsToAdd, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // set contents to the views
        passwordTextView.setText(coloredPassword);
        lengthTextView.setText(String.valueOf(coloredPassword.length()));
        // The pattern comes from a string resource, and Locale.US keeps month and day names
        // independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(
                history.getResources().getString(R.string.format_timestamp), Locale.US
        );
        timestampTextView.setText(format.format(configToEdit.timestamp));

        // prefill the edit text with the current note
        if (configToEdit.note != null && !configToEdit.note.isEmpty()) {
            noteEditText.setText(configToEdit.note);
            noteEditText.setSelection(configToEdit.note.length());
        }

        final AlertDialog noteDialog = new AlertDialog.Builder(history)
                .setView(editNoteView)
                .setTitle(R.string.alertdialog_edit_note_title)
                .setIcon(R.drawable.ic_note_black)
                .setPositiveButton(R.string.alertdialog_button_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text may be empty here; HistoryActivity.onNoteEdited stores an empty
                        // note as null.
                        listener.onNoteEdited(noteEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.alertdialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                })
                .create();

        return noteDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host does not implement NoteEditListener.
        listener = (NoteEditListener) context;
    }
}
