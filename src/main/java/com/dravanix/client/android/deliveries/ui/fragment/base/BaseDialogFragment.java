/*
 * Base for alert dialogs that keeps the title and message across recreation and passes button
 * presses and cancels to an OnDialogListener. onCreateDialog restores the title and message from
 * the saved bundle, puts them on an AlertDialog.Builder and lets the subclass add buttons through
 * onCreateAlertDialog. Subclasses register this object as the button listener, so onClick
 * dismisses the dialog and calls onConfirmed or onCancel. The bundle records only whether a
 * listener existed, not the listener itself. A recreated dialog that had one closes itself in
 * onStart.
 */
package com.dravanix.client.android.deliveries.ui.fragment.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogListener;

public abstract class BaseDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {

    private static final String STATE_TITLE = "STATE_TITLE";
    private static final String STATE_MESSAGE = "STATE_MESSAGE";
    private static final String STATE_HAD_LISTENER = "STATE_HAD_LISTENER";

    protected String title;
    protected String message;
    protected OnDialogListener listener;

    /**
     * Set only from a restored bundle; true means the previous instance had a listener that this
     * one lacks.
     */
    private boolean hadListener = false;

    /**
     * Used when the framework recreates the fragment; title and message are then filled from the
     * bundle in onCreateDialog.
     */
    public BaseDialogFragment() {
    }

    protected BaseDialogFragment(String title, String message, OnDialogListener listener) {
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    /**
     * Receives a builder already holding the title and message; implementations add buttons with
     * this as their listener so that presses reach onClick.
     */
    protected abstract AlertDialog.Builder onCreateAlertDialog(AlertDialog.Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(STATE_TITLE);
            message = savedInstanceState.getString(STATE_MESSAGE);
            hadListener = savedInstanceState.getBoolean(STATE_HAD_LISTENER);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        return onCreateAlertDialog(builder).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After recreation the listener field is null, so a dialog that used to report to someone
        // closes instead of offering buttons that would notify nobody.
        if (hadListener) {
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or an outside touch ends here and reports onFinished, not onCancel.
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, title);
        outState.putString(STATE_MESSAGE, message);
        outState.putBoolean(STATE_HAD_LISTENER, listener != null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code, such as neutral, does nothing and leaves the dialog open.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dismiss();
                if (listener != null) {
                    listener.onConfirmed();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }
}
