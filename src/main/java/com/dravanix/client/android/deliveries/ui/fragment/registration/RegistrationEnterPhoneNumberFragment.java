/*
 * Collects a phone number during registration, stores it on the user and asks the user service to
 * save it, then shows the verification screen once the save succeeds. The Next button and the
 * field's editor action both lead to onNextClicked, which sets isConfirming, locks the UI and
 * starts the service with mEventScope. The result comes back through mUserUpdateListener, which is
 * registered only between onResume and onPause. On failure it shows a dialog and clears
 * isConfirming. updateUI derives the field and button state from isConfirming and from whether the
 * current text passes ValidationUtils.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.MainActivity;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserUpdated;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserUpdateListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXUser;

public class RegistrationEnterPhoneNumberFragment extends BaseFragment implements RegistrationFragment, View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
    /**
     * These keys are shared by the creation arguments (user, back flag) and the saved instance
     * state (scope, UI flag, confirming flag).
     */
    private static final String EXTRA_EVENT_SCOPE = "EXTRA_EVENT_SCOPE";
    private static final String EXTRA_UI_ENABLED = "EXTRA_UI_ENABLED";
    private static final String EXTRA_USER = "EXTRA_USER";
    private static final String EXTRA_BACK_ENABLED = "EXTRA_BACK_ENABLED";
    private static final String EXTRA_CONFIRMING = "EXTRA_CONFIRMING";

    private EditText mPhoneNumberField;
    private TextView mNextButton;

    private DRAVANIXUser mUser;

    /**
     * Ties update requests started here to the events delivered back. It is replaced by the saved
     * copy after recreation, so a pending result still matches.
     */
    private ClientEventScope mEventScope = new ClientEventScope();

    private boolean isBackEnabled = false;
    /**
     * True from the moment a save is requested until a success, failure, no-internet or SSL event
     * arrives. While it is set, the field and Next are disabled.
     */
    private boolean isConfirming = false;

    private boolean uiEnabled = true;

    /**
     * The user is stored as a Serializable argument, so it is available again after the fragment
     * is recreated. It is later cast to UserREST when saving.
     */
    public static RegistrationEnterPhoneNumberFragment getInstance(DRAVANIXUser user, boolean enableBackButton) {
        RegistrationEnterPhoneNumberFragment fragment = new RegistrationEnterPhoneNumberFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_USER, user);
        bundle.putBoolean(EXTRA_BACK_ENABLED, enableBackButton);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore information from the fragment.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUser = (DRAVANIXUser) getArguments().getSerializable(EXTRA_USER);
            // isBackEnabled keeps its default of false when no arguments were set.
            isBackEnabled = getArguments().getBoolean(EXTRA_BACK_ENABLED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration_enter_phone_number, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhoneNumberField = (EditText) view.findViewById(R.id.registration_enter_phone_number_input);
        mNextButton = (TextView) view.findViewById(R.id.registration_enter_phone_number_next);

        mPhoneNumberField.setOnEditorActionListener(this);
        mNextButton.setOnClickListener(this);

        String phoneNumber = null;
        if (savedInstanceState != null && savedInstanceState.containsKey("phone_number")) {
            phoneNumber = savedInstanceState.getString("phone_number");
        } else {
            phoneNumber = loadDevicePhoneNumber();
        }
        // On a fresh start loadDevicePhoneNumber yields null, which leaves the field empty.
        mPhoneNumberField.setText(phoneNumber);
        mPhoneNumberField.setError(null);

        // The watcher is attached after the initial setText, so filling the field does not trigger
        // updateUI before the views are fully set up. onResume calls updateUI instead.
        mPhoneNumberField.addTextChangedListener(this);

        // Restore UI state.
        if (savedInstanceState != null) {
            // The restored scope replaces the one created with the instance. onResume then pushes
            // it into the listener, which was built with the original scope.
            mEventScope = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE);
            uiEnabled = savedInstanceState.getBoolean(EXTRA_UI_ENABLED);
            isConfirming = savedInstanceState.getBoolean(EXTRA_CONFIRMING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register listeners.
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        // The listener was constructed with whatever mEventScope held at construction. It is
        // re-pointed here because onViewCreated may have swapped in the saved scope.
        mUserUpdateListener.setScope(mEventScope);
        publisher.registerListener(mUserUpdateListener);
        // Because the listener is detached during onPause, events for this scope are asked for
        // again here, so a reply that landed while paused can still reach the listener.
        publisher.publishMissedEvents(mEventScope);

        updateUI();
    }

    @Override

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(EXTRA_EVENT_SCOPE, mEventScope);
        outState.putSerializable(EXTRA_UI_ENABLED, uiEnabled);
        outState.putBoolean(EXTRA_CONFIRMING, isConfirming);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister listeners.
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        // No callbacks run while paused. Events are picked up again through publishMissedEvents on
        // the next resume.
        publisher.unregisterListener(mUserUpdateListener);
    }

    private String loadDevicePhoneNumber() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_enter_phone_number_next:
                onNextClicked();
                break;
            default:
                // Only the Next button registers this listener, so any other view id is rejected
                // with an exception.
                throw new IllegalArgumentException(
                        getClass().getSimpleName() + " can't handle click on view " + v.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // When isEnterKeyUp(event) holds, the event is consumed without acting.
        if (isEnterKeyUp(event)) {
            return true;
        }
        boolean handled = false;

        switch (v.getId()) {
            case R.id.registration_enter_phone_number_input:
                onNumberFieldAction();
                handled = true;
                break;
        }

        return handled;
    }

    private void updateUI() {
        // Listener callbacks can arrive when the fragment is not attached. Touching views or
        // resources then is skipped.
        if (isAdded()) {
            if (isConfirming) {
                mPhoneNumberField.setEnabled(false);
                setNextEnable(false);
            } else {
                mPhoneNumberField.setEnabled(true);
                String phoneNumber = mPhoneNumberField.getText().toString();
                // Example: while not confirming, text that fails isPhoneNumberValid leaves the
                // field editable but greys out Next and detaches its click listener.
                if (ValidationUtils.isPhoneNumberValid(phoneNumber)) {
                    setNextEnable(true);
                } else {
                    setNextEnable(false);
                }
            }
        }
    }

    /**
     * Disabling works by removing the click listener, not by calling setEnabled. The button stays
     * visible, but clicks do nothing until it is re-enabled.
     */
    private void setNextEnable(boolean enable) {
        if (enable) {
            mNextButton.setOnClickListener(this);
            mNextButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            mNextButton.setOnClickListener(null);
            mNextButton.setTextColor(getResources().getColor(R.color.registration_button_next_text_disabled));
        }
    }

    /**
     * Invalid input only hides the keyboard. The true result is ignored by onEditorAction, which
     * sets handled itself.
     */
    private boolean onNumberFieldAction() {
        AndroidUtils.hideKeyboard(getActivity());

        String phoneNumber = mPhoneNumberField.getText().toString();
        if (ValidationUtils.isPhoneNumberValid(phoneNumber)) {
            onNextClicked();
        }

        return true;
    }

    /**
     * isConfirming is set and the UI locked before the request starts, so a second tap or editor
     * action cannot send another update.
     */
    private void onNextClicked() {
        isConfirming = true;
        updateUI();
        saveUserIfPhoneNumberIsValid();
    }

    private String getPhoneNumberFromField() {
        return mPhoneNumberField.getText().toString();
    }

    private void saveUserIfPhoneNumberIsValid() {
        String phoneNumber = getPhoneNumberFromField();
        // The number is checked again here because onNextClicked can be reached without going
        // through updateUI's check. On failure the error is shown and the lock is released.
        if (!ValidationUtils.isPhoneNumberValid(phoneNumber)) {
            mPhoneNumberField.setError(getString(R.string.registration_enter_phone_number_error_invalid_number));
            isConfirming = false;
            updateUI();
        } else {
            UserREST user = (UserREST) mUser;
            // The phone number is written into the user object held by this fragment before it is
            // passed to the service intent.
            user.setPhone(phoneNumber);

            // Passing mEventScope makes the resulting ClientEventUserUpdated reach
            // mUserUpdateListener. isConfirming stays true until that event arrives.
            Intent updateUserIntent = UserService.getUpdateUserIntent(getActivity(), user, mEventScope);
            getActivity().startService(updateUserIntent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing.
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Re-validates after every edit, so Next is enabled exactly when the current text is valid
        // and no save is pending.
        updateUI();
    }

    /**
     * Shows the dialog and then clears isConfirming, so the user can correct or retry.
     */
    private void onHandleNoInternet() {
        String title = getResources().getString(R.string.dialog_no_internet_title);
        String message = getResources().getString(R.string.dialog_no_internet);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);

        isConfirming = false;
        updateUI();
    }

    private void handleErrorUpdatingUser() {
        String title = getResources().getString(R.string.dialog_change_password_error_title);
        String message = getResources().getString(R.string.registration_enter_phone_number_update_failed);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);

        isConfirming = false;
        updateUI();
    }

    /**
     * Created at construction with the initial scope. onResume updates its scope before each
     * registration.
     */
    private ClientEventUserUpdateListener mUserUpdateListener = new ClientEventUserUpdateListener(mEventScope) {
        @Override
        public void onUserUpdated(ClientEventUserUpdated event) {
            if (event.isSuccessful()) {
                // The user returned by the event replaces the local copy, so the next screen
                // receives the saved version.
                mUser = event.getUser();
                moveToNextScreen();
            } else {
                handleErrorUpdatingUser();
            }
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            onHandleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
            isConfirming = false;
            updateUI();
        }
    };

    /**
     * The cast means the host activity must be MainActivity; any other host throws
     * ClassCastException.
     */
    private void moveToNextScreen() {
        RegistrationVerifyPhoneNumberFragment verifyFragment = RegistrationVerifyPhoneNumberFragment.getInstance(mUser);
        MainActivity activity = ((MainActivity) getActivity());
        activity.setFragmentInContainer(verifyFragment);
    }

    @Override
    public boolean onBackClicked() {
        // Returns the inverse of the enableBackButton flag given to getInstance. That is true when
        // back was not enabled, including when no arguments were set.
        return !isBackEnabled;
    }
}
