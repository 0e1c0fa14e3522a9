/*
 * Declares the two outcomes of a dialog's buttons, confirm and cancel.
 */
package com.dravanix.client.android.deliveries.ui.fragment.dialog.listener;

public interface OnDialogButtonListener {

    void onConfirmed();

    void onCancel();

}
