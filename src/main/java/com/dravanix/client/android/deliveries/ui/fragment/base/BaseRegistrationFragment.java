/*
 * Registration screens inherit back handling that asks whether to leave registration. Confirming
 * finishes the host activity, and declining leaves the screen as it was.
 */
package com.dravanix.client.android.deliveries.ui.fragment.base;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.QuestionDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;

public abstract class BaseRegistrationFragment extends BaseFragment {

    @Override
    public boolean onBackClicked() {
        String title = getString(R.string.registration_cancel_dialog_title);
        String message = getString(R.string.registration_cancel_dialog);
        QuestionDialogFragment dialog = new QuestionDialogFragment(title, message,
                new OnDialogButtonListener() {
                    @Override
                    public void onConfirmed() {
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show(getFragmentManager(), null);
        // The back press is consumed at once, before the user answers, so the activity's own back
        // handling never runs here.
        return true;
    }
}
