/*
 * Shows a two-button question whose labels default to yes and no and can be changed before the
 * dialog is built. The positive button maps to onConfirmed, while the negative button, back and
 * cancel all map to onCancel. Touches outside the dialog do not cancel it.
 */
package com.dravanix.client.android.deliveries.ui.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogListener;

public class QuestionDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * The label resource ids are not written to the bundle, so a recreated instance falls back to
     * these defaults.
     */
    private int positiveButtonTextRes = R.string.yes;
    private int negativeButtonTextRes = R.string.no;

    public QuestionDialogFragment() {
    }

    /**
     * The wrapped listener is called without a null check, so callers must pass one; the
     * back-press mapping relies on it too.
     */
    public QuestionDialogFragment(final String title, final String message, final OnDialogButtonListener listener) {
        super(title, message, new OnDialogListener() {
            @Override
            public void onFinished() {
                listener.onCancel(); // simulate cancel click on back button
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

    /**
     * Takes effect only if called before onCreateDialog adds the buttons; a dialog already shown
     * keeps its labels.
     */
    public void setPositiveButtonTextRes(int positiveButtonTextRes) {
        this.positiveButtonTextRes = positiveButtonTextRes;
    }

    public void setNegativeButtonTextRes(int negativeButtonTextRes) {
        this.negativeButtonTextRes = negativeButtonTextRes;
    }

    @Override
    protected AlertDialog.Builder onCreateAlertDialog(AlertDialog.Builder builder) {
        // Passing this routes both presses to the base onClick, which dismisses before calling the
        // listener.
        builder.setPositiveButton(positiveButtonTextRes, this);
        builder.setNegativeButton(negativeButtonTextRes, this);
        return builder;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // touches outside the dialog don't cancel it
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
