/*
 * Declares a single callback signalling that a dialog has finished.
 */
package com.dravanix.client.android.deliveries.ui.fragment.dialog.listener;

public interface OnDialogFinishedListener {

    void onFinished();
}
