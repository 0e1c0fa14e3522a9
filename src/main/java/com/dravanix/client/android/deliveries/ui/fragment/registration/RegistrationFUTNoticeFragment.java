/*
 * Gates registration behind a code. The text typed in the input is compared exactly with FUT_CODE,
 * by the next button or the editor action. A match hides the keyboard and swaps in
 * RegistrationEnterRequiredInformationFragment, and a mismatch puts an error on the input. The
 * "code unknown" view opens a registration web page in another app through an ACTION_VIEW intent.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.sdk.utils.AndroidUtils;

public class RegistrationFUTNoticeFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, RegistrationFragment {

    /**
     * The compared value: String.equals with no trimming, so case and surrounding spaces must
     * match exactly.
     */
    private static final String FUT_CODE = "FUT_CODE_PLACEHOLDER";

    private EditText codeInput;
    private View nextButton;
    private View requestInviteButton;

    public static RegistrationFUTNoticeFragment getInstance() {
        return new RegistrationFUTNoticeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_fut_notice, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeInput = (EditText) view.findViewById(R.id.registration_fut_notice_input);
        nextButton = view.findViewById(R.id.registration_fut_notice_next);
        requestInviteButton = view.findViewById(R.id.registration_fut_notice_code_unknown);

        codeInput.setOnEditorActionListener(this);
        nextButton.setOnClickListener(this);
        requestInviteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_fut_notice_next:
                handleNextPressed();
                break;
            case R.id.registration_fut_notice_code_unknown:
                handleRequestInvite();
                break;
        }
    }

    private void handleNextPressed() {
        // The raw text is compared, so "code " with a trailing space fails and shows the error.
        String input = codeInput.getText().toString();
        if (input.isEmpty() || !input.equals(FUT_CODE)) {
            showWrongCodeError();
            return;
        }

        moveToNextRegistrationStep();
    }

    private void handleRequestInvite() {
        // Hands the web page to whatever app handles ACTION_VIEW for that URI; this fragment gets
        // no result back.
        Intent openHomepageIntent = new Intent(Intent.ACTION_VIEW);
        Uri homepageURI = Uri.parse("https://www.vendor.example/register");
        openHomepageIntent.setData(homepageURI);
        getActivity().startActivity(openHomepageIntent);
    }

    private void showWrongCodeError() {
        codeInput.setError(getString(R.string.registration_fut_notice_code_wrong));
    }

    private void moveToNextRegistrationStep() {
        // The keyboard is hidden before the swap so it does not stay over the next screen.
        AndroidUtils.hideKeyboard(getActivity());
        INavigator navigator = getNavigator();
        BaseFragment nextRegistrationStepFragment = RegistrationEnterRequiredInformationFragment.getInstance();
        navigator.setFragmentInContainer(nextRegistrationStepFragment);
    }

    @Override
    public boolean onBackClicked() {
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For the code input, every event is consumed. Only those isEnterKeyUp does not match run
        // the check, so one press submits once. Other views return false.
        switch (v.getId()) {
            case R.id.registration_fut_notice_input:
                if (!isEnterKeyUp(event)) {
                    handleNextPressed();
                }
                return true;
        }
        return false;
    }
}
