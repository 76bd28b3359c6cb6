/*
 * Shows a feedback form with name, subject and message fields in an alert dialog and passes the
 * three texts to the hosting activity when Send is pressed. The host is taken as the listener in
 * onCreateDialog. The Send button is fetched only in onShow, because alert dialog buttons exist
 * only once the dialog is shown. From then on a shared text watcher re-enables it whenever name
 * and message are both non-empty, and the subject is never checked, so it may be left blank.
 */
package com.free.Scleaner2018.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.classes.Vars;
import com.free.Scleaner2018.interfaces.FeedbackDialogListener;

public class FeedbackDialog extends DialogFragment implements DialogInterface.OnShowListener {
    private FeedbackDialogListener mListener;

    private EditText mNameEdit;
    private EditText mSubjectEdit;
    private EditText mMessageEdit;
    private Button mButtonPositive;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // A host that does not implement the listener only gets a warning logged here; the dialog
        // is still built and mListener stays null.
        try {
            mListener = (FeedbackDialogListener) activity;
        } catch (ClassCastException e) {
            Log.w(Vars.TAG, String.format("%s not implement FeedbackDialogListener", activity.toString()));
        }

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);

        mNameEdit = dialogView.findViewById(R.id.etName);
        mSubjectEdit = dialogView.findViewById(R.id.etSubject);
        mMessageEdit = dialogView.findViewById(R.id.etMessage);

        // One watcher is shared by the name and message fields. Edits made before onShow change
        // nothing because the button field is still null, and onShow sets the initial state
        // instead.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mButtonPositive != null)
                    mButtonPositive.setEnabled(isFilled());
            }
        };
        mNameEdit.addTextChangedListener(textWatcher);
        mMessageEdit.addTextChangedListener(textWatcher);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setTitle(R.string.feedback)
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the fields at click time, so the texts passed are whatever was
                        // typed last; the subject may be an empty string.
                        mListener.sendFeedback(mNameEdit.getText().toString(), mSubjectEdit.getText().toString(), mMessageEdit.getText().toString());
                    }
                });

        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(this);
        return dlg;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The cast holds because onCreateDialog always returns an AlertDialog with this fragment
        // as its show listener.
        mButtonPositive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        mButtonPositive.setEnabled(isFilled());
    }

    private boolean isFilled() {
        // For example, a name of "A" with an empty message gives false and keeps Send disabled.
        return !mNameEdit.getText().toString().isEmpty() && !mMessageEdit.getText().toString().isEmpty();
    }
}
