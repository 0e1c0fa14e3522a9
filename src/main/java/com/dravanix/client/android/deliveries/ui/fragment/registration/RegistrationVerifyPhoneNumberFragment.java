/*
 * Runs the registration step where the user enters a six-character phone verification code,
 * submits it through a UserService intent and can ask for a new code after a cooldown. Results
 * come back as events to two listeners, each given its own ClientEventScope; the scopes are saved
 * in the instance state, re-bound to the listeners in onResume, and the publisher is then asked to
 * publish missed events for each. The flags isCurrentlyVerifying and isResendCodeOnCooldown are
 * read by updateViewEnabledStates, which most state changes call to sync the input, resend and
 * next controls. A runnable posted on the main-thread handler five seconds after startCooldown
 * re-enables resending.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserPhoneVerify;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserResendPhoneVerificationCode;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserPhoneVerifyListener;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserResendPhoneVerificationCodeListener;
import com.dravanix.client.android.sdk.event.publisher.AndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.model.rest.DRAVANIXUser;

public class RegistrationVerifyPhoneNumberFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, RegistrationFragment {
    private static final String EXTRA_USER = "EXTRA_USER";
    private static final String EXTRA_CLIENT_EVENT_SCOPE_VERIFY = "EXTRA_CLIENT_EVENT_SCOPE_VERIFY";
    private static final String EXTRA_CLIENT_EVENT_SCOPE_RESEND = "EXTRA_CLIENT_EVENT_SCOPE_RESEND";
    private TextView mNextButton;
    private TextView mResendButton;
    private EditText mVerificationCodeInput;
    private View mDigitCheck;
    private TextView mPhoneNumber;
    private View mChangeNumber;
    /**
     * Read from the arguments in onCreate, shown as the phone number, and passed on to whichever
     * registration fragment comes next.
     */
    private DRAVANIXUser user;
    /**
     * True from a valid submit until a verify result, a no-internet event or an SSL failure
     * arrives; while true, the input, resend and next controls are disabled and the change-number
     * click is ignored.
     */
    private boolean isCurrentlyVerifying;
    /**
     * Set to true in onCreate, so resend stays disabled on first display until the runnable posted
     * by onResume's startCooldown fires five seconds later.
     */
    private boolean isResendCodeOnCooldown;
    /**
     * Bound to the main looper so the delayed cooldownRunnable updates views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same scope object is given to the listener and to each service intent whose result it
     * should receive, and it is saved across recreation.
     */
    private ClientEventScope verifyEventScope = new ClientEventScope();
    private ClientEventScope resendEventScope = new ClientEventScope();
    /**
     * A successful verification advances to the license step; an unsuccessful one shows the
     * invalid-code error and unlocks the UI.
     */
    private ClientEventUserPhoneVerifyListener verificationListener = new ClientEventUserPhoneVerifyListener(verifyEventScope) {
        @Override
        public void onUserPhoneVerify(ClientEventUserPhoneVerify event) {
            if (event.isSuccessful()) {
                moveToNextFragment();
            } else {
                handleVerificationFailed();
            }
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            handleNoInternetResponse();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            // Clears both flags so the user can retry or resend at once, then shows the dialog.
            isCurrentlyVerifying = false;
            isResendCodeOnCooldown = false;
            updateViewEnabledStates();
            showSSLHandshakeFailedDialog();
        }
    };
    /**
     * Every resend outcome, including no internet and SSL failure, only starts the cooldown;
     * resendCode has already disabled the button, so it stays disabled for five more seconds.
     */
    private ClientEventUserResendPhoneVerificationCodeListener resendListener = new ClientEventUserResendPhoneVerificationCodeListener(resendEventScope) {
        @Override
        public void onUserResendPhoneVerificationCode(ClientEventUserResendPhoneVerificationCode event) {
            startCooldown();
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            startCooldown();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            startCooldown();
            showSSLHandshakeFailedDialog();
        }
    };
    private Runnable cooldownRunnable = new Runnable() {
        @Override
        public void run() {
            isResendCodeOnCooldown = false;
            updateViewEnabledStates();
        }
    };

    /**
     * The user goes into the arguments bundle as a Serializable so it is still available when the
     * system recreates the fragment; onCreate reads it back.
     */
    public static RegistrationVerifyPhoneNumberFragment getInstance(DRAVANIXUser user) {
        RegistrationVerifyPhoneNumberFragment fragment = new RegistrationVerifyPhoneNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_USER, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is read without a null check, so the fragment must be built through
        // getInstance.
        user = (DRAVANIXUser) getArguments().getSerializable(EXTRA_USER);
        isCurrentlyVerifying = false;
        isResendCodeOnCooldown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_verify_phone_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVerificationCodeInput = (EditText) view.findViewById(R.id.registration_verify_phone_number_input);
        mNextButton = (TextView) view.findViewById(R.id.registration_verify_phone_number_next);
        mResendButton = (TextView) view.findViewById(R.id.registration_verify_phone_number_resend);
        mDigitCheck = view.findViewById(R.id.registration_verify_phone_number_check_digits);
        mPhoneNumber = (TextView) view.findViewById(R.id.registration_verify_phone_number_number);
        mChangeNumber = view.findViewById(R.id.registration_verify_phone_number_change);
        mVerificationCodeInput.setOnEditorActionListener(this);
        mVerificationCodeInput.addTextChangedListener(this);
        mNextButton.setOnClickListener(this);
        mResendButton.setOnClickListener(this);
        mChangeNumber.setOnClickListener(this);
        mPhoneNumber.setText(user.getPhone());
        updateViewEnabledStates();
        // Restored scopes replace the field-initializer ones, so onResume must call setScope on
        // the listeners, which were constructed with the original scope objects.
        if (savedInstanceState != null) {
            verifyEventScope = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_CLIENT_EVENT_SCOPE_VERIFY);
            resendEventScope = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_CLIENT_EVENT_SCOPE_RESEND);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CLIENT_EVENT_SCOPE_VERIFY, verifyEventScope);
        outState.putSerializable(EXTRA_CLIENT_EVENT_SCOPE_RESEND, resendEventScope);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed while paused; onResume registers them again and asks for missed
        // events of both scopes.
        IClientEventPublisher publisher = AndroidClientContext.getInstance().getPublisher();
        publisher.unregisterListener(verificationListener);
        publisher.unregisterListener(resendListener);
        // Cancels any pending cooldown and sets the cooldown flag to false, so after a pause the
        // resend button comes back enabled unless a verification is in progress.
        clearCooldown();
        AndroidUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cast needed for publishMissedEvents; it fails if the context's publisher is not an
        // AndroidClientEventPublisher.
        AndroidClientEventPublisher publisher = ((AndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher());
        verificationListener.setScope(verifyEventScope);
        resendListener.setScope(resendEventScope);
        publisher.registerListener(verificationListener);
        publisher.registerListener(resendListener);
        // Called after registration so that any replayed events reach the listeners just
        // registered.
        publisher.publishMissedEvents(verifyEventScope);
        publisher.publishMissedEvents(resendEventScope);
        // On first resume the flag is still true from onCreate, so resend unlocks after 5000 ms;
        // on later resumes clearCooldown has already unlocked it and the runnable only sets the
        // flag to false again.
        startCooldown();
    }

    @Override
    public void onClick(View v) {
        // Change number is ignored while verifying; a click from any view not listed here throws.
        switch (v.getId()) {
            case R.id.registration_verify_phone_number_change:
                if (!isCurrentlyVerifying) {
                    BaseFragment fragment = RegistrationEnterPhoneNumberFragment.getInstance(user, true);
                    getNavigator().setFragmentInContainer(fragment);
                }
                break;
            case R.id.registration_verify_phone_number_next:
                onNextClicked();
                break;
            case R.id.registration_verify_phone_number_resend:
                resendCode();
                break;
            default:
                throw new IllegalArgumentException(getClass().getSimpleName() + " can't handle click on view " + v.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // When isEnterKeyUp reports true, the event is consumed and nothing else happens.
        if (isEnterKeyUp(event)) {
            return true;
        }
        switch (v.getId()) {
            case R.id.registration_verify_phone_number_input:
                AndroidUtils.hideKeyboard(getActivity());
                // Codes shorter or longer than six characters only hide the keyboard; a
                // six-character code still goes through ValidationUtils in verifyCode.
                if (mVerificationCodeInput.getText().length() == 6) {
                    verifyCode(getVerificationCodeFromField());
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Forwards to onVerificationFieldTextChanged, whose body is empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onVerificationFieldTextChanged();
    }

    /**
     * Re-evaluated after every edit, so typing the sixth character enables next and deleting one
     * disables it again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateNextButtonEnabledState();
    }

    /**
     * Resend is enabled only when neither verifying nor cooling down; for example, cooldown ended
     * but verifying true still leaves it disabled.
     */
    private void updateViewEnabledStates() {
        mVerificationCodeInput.setEnabled(!isCurrentlyVerifying);
        updateResendButton(!isCurrentlyVerifying && !isResendCodeOnCooldown);
        updateNextButtonEnabledState();
    }

    /**
     * The digit-check view is visible while verifying or once six characters are entered, and next
     * is enabled only in the second case.
     */
    private void updateNextButtonEnabledState() {
        if (isCurrentlyVerifying) {
            enableNextButton(false);
            mDigitCheck.setVisibility(View.VISIBLE);
        } else if (mVerificationCodeInput.getText().length() == 6) {
            enableNextButton(true);
            mDigitCheck.setVisibility(View.VISIBLE);
        } else {
            enableNextButton(false);
            mDigitCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both the enabled state and the text colour change, so the disabled look matches the next
     * button's disabled colour.
     */
    private void updateResendButton(boolean enable) {
        if (enable) {
            mResendButton.setEnabled(true);
            mResendButton.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            mResendButton.setEnabled(false);
            mResendButton.setTextColor(getResources().getColor(R.color.registration_button_next_text_disabled));
        }
    }

    private void enableNextButton(boolean enable) {
        if (enable) {
            mNextButton.setEnabled(true);
            mNextButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setTextColor(getResources().getColor(R.color.registration_button_next_text_disabled));
        }
    }

    private void onVerificationFieldTextChanged() {

    }

    private void onNextClicked() {
        verifyCode(getVerificationCodeFromField());
    }

    /**
     * A null Editable becomes an empty string, which verifyCode then validates like any other
     * input.
     */
    @NonNull
    private String getVerificationCodeFromField() {
        Editable text = mVerificationCodeInput.getText();
        return text == null ? "" : text.toString();
    }

    /**
     * An invalid code only sets the malformed-code error; a valid one starts the service tagged
     * with verifyEventScope and locks the UI until a listener callback unlocks it.
     */
    private void verifyCode(@NonNull String code) {
        if (!ValidationUtils.isPhoneNumberVerificationCodeValid(code)) {
            handleMalformedCode();
        } else {
            Intent intent = UserService.getVerifyPhoneIntent(getActivity(), code, verifyEventScope);
            getActivity().startService(intent);
            isCurrentlyVerifying = true;
            updateViewEnabledStates();
        }
    }

    /**
     * Replaces this fragment in the navigator's container with the license step for the same user.
     */
    private void moveToNextFragment() {
        INavigator navigator = getNavigator();
        BaseFragment fragment = RegistrationAcceptLicenseFragment.getInstance(user);
        navigator.setFragmentInContainer(fragment);
    }

    private void handleMalformedCode() {
        // The null drawable argument sets the error message without a custom icon.
        mVerificationCodeInput.setError(getString(R.string.registration_verify_phone_number_error_malformed_code), null);
        isCurrentlyVerifying = false;
        updateViewEnabledStates();
    }

    /**
     * Besides unlocking the input, this lifts the resend cooldown so the user can request a new
     * code right away.
     */
    private void handleVerificationFailed() {
        mVerificationCodeInput.setError(getString(R.string.registration_verify_phone_number_error_invalid_code), null);
        isCurrentlyVerifying = false;
        isResendCodeOnCooldown = false;
        updateViewEnabledStates();
    }

    /**
     * Shows the no-internet dialog and clears both flags, which re-enables input and resend.
     */
    private void handleNoInternetResponse() {
        String title = getResources().getString(R.string.dialog_no_internet_title);
        String message = getResources().getString(R.string.dialog_no_internet);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);
        isCurrentlyVerifying = false;
        isResendCodeOnCooldown = false;
        updateViewEnabledStates();
    }

    @Override
    public boolean onBackClicked() {
        return true;
    }

    /**
     * The button is disabled at once; it is re-enabled by the cooldown runnable that the resend
     * listener's startCooldown posts, or by clearCooldown on pause.
     */
    private void resendCode() {
        sendResendCodeRequest();
        isResendCodeOnCooldown = true;
        updateViewEnabledStates();
    }

    private void sendResendCodeRequest() {
        Intent intent = UserService.getResendPhoneVerificationCodeIntent(getActivity(), resendEventScope);
        getActivity().startService(intent);
    }

    private void startCooldown() {
        // Each call posts another delayed run; clearCooldown removes every pending one.
        handler.postDelayed(cooldownRunnable, 5000);
    }

    private void clearCooldown() {
        handler.removeCallbacks(cooldownRunnable);
        isResendCodeOnCooldown = false;
        updateViewEnabledStates();
    }

    private void handleResendFailed() {
        String title = getResources().getString(R.string.dialog_no_internet_title);
        String message = getResources().getString(R.string.dialog_no_internet);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);
        isResendCodeOnCooldown = false;
        updateViewEnabledStates();
    }
}
