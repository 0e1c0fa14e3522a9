/*
 * Gathers cancel, confirm and finished callbacks into one listener type.
 */
package com.dravanix.client.android.deliveries.ui.fragment.dialog.listener;

public interface OnDialogListener {

    void onCancel();

    void onConfirmed();

    void onFinished();
}
