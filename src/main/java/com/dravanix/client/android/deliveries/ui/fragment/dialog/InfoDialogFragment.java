/*
 * Shows a message with a single OK button. The three-argument constructor wraps an optional
 * OnDialogFinishedListener so that OK, a negative press and a cancel all end in its onFinished.
 * The two-argument form passes no listener.
 */
package com.dravanix.client.android.deliveries.ui.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravanix.client.android.deliveries.ui.fragment.base.BaseDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogFinishedListener;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogListener;

public class InfoDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public InfoDialogFragment() {
    }

    public InfoDialogFragment(String title, String message, final OnDialogFinishedListener listener) {
        // The wrapper is non-null even when listener is null, so after recreation the base onStart
        // dismisses this dialog. A dialog built with the two-argument form stays shown instead.
        super(title, message, new OnDialogListener() {
            @Override
            public void onFinished() {
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onConfirmed() {
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    public InfoDialogFragment(String title, String message) {
        super(title, message, null);
    }

    @Override
    protected AlertDialog.Builder onCreateAlertDialog(AlertDialog.Builder builder) {
        // Only the positive button exists, so onClick reaches onConfirmed, and from there
        // onFinished.
        builder.setPositiveButton(android.R.string.ok, this);
        return builder;
    }
}
