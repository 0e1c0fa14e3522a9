/*
 * Shows an OK/Cancel dialog and maps its two buttons onto an OnDialogButtonListener through the
 * base click handling. Cancelling by back or an outside touch reaches onFinished, which does
 * nothing here, so the caller hears only of button presses.
 */
package com.dravanix.client.android.deliveries.ui.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravanix.client.android.deliveries.ui.fragment.base.BaseDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogListener;

public class ConfirmationDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * A recreated instance had a listener before, so the base onStart dismisses it.
     */
    public ConfirmationDialogFragment() {
    }

    public ConfirmationDialogFragment(final String title, final String message, final OnDialogButtonListener listener) {
        // The wrapped listener is called without a null check, so callers must pass one.
        super(title, message, new OnDialogListener() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onConfirmed() {
                listener.onConfirmed();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    protected AlertDialog.Builder onCreateAlertDialog(AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        return builder;
    }
}
