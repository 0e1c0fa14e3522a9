/*
 * Collects the new password twice during registration. Once both entries match and pass the policy
 * check, it hands the user and password to RegistrationGeneratingKeyFragment through
 * clearBackStackAndSetFragment. Next is enabled only while both fields are non-empty; a text
 * watcher refreshes this state and mIsButtonEnabled records it. The config profile is not loaded
 * up front: the first submit starts ConfigProfileService with loadConfigEventScope.
 * configLoadedListener, registered between onStart and onStop, stores the profile and calls
 * onNextClicked again, so validation runs without a second press.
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
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventConfigProfile;
import com.dravanix.client.android.sdk.event.listeners.settings.ClientEventConfigProfileListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.ConfigProfileService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.model.rest.DRAVANIXUser;

public class RegistrationEnterPasswordFragment extends BaseFragment
        implements View.OnClickListener, TextView.OnEditorActionListener, RegistrationFragment {

    private static final String EXTRA_USER = "EXTRA_USER";
    private static final String EXTRA_CONFIG = "EXTRA_CONFIG";
    /**
     * Resolved once at class initialisation from the AndroidClientContext singleton and shared by
     * every instance. The cast requires that context's publisher to be the Android variant.
     */
    public static final IAndroidClientEventPublisher PUBLISHER = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
    private EditText mPrimaryPasswordField;
    private EditText mSecondaryPasswordField;
    private TextView mNextButton;
    /**
     * Null until configLoadedListener stores a profile. onNextClicked either loads it or
     * validates, depending on this value.
     */
    private DRAVANIXConfigProfile config;
    private DRAVANIXUser user;
    /**
     * Holds the state last applied by setButtonEnabled, so changeButtonEnabledIfNecessary can skip
     * updates that change nothing.
     */
    private boolean mIsButtonEnabled;
    private ClientEventScope loadConfigEventScope = new ClientEventScope();
    private TextView mCaption;

    public static RegistrationEnterPasswordFragment getInstance(DRAVANIXUser user) {
        RegistrationEnterPasswordFragment fragment = new RegistrationEnterPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_USER, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration_enter_password, container, false);
        // Read here rather than in onCreate; every later use of user happens after the view
        // exists.
        user = (DRAVANIXUser) getArguments().getSerializable(EXTRA_USER);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPrimaryPasswordField = (EditText) view.findViewById(R.id.registration_enter_password_primary_input);
        mSecondaryPasswordField = (EditText) view.findViewById(R.id.registration_enter_password_secondary_input);
        mNextButton = (TextView) view.findViewById(R.id.registration_enter_password_next);
        mCaption = (TextView) view.findViewById(R.id.registration_enter_password_caption);
        mPrimaryPasswordField.setOnEditorActionListener(this);
        mSecondaryPasswordField.setOnEditorActionListener(this);
        mNextButton.setOnClickListener(this);

        // Clears the mismatch error on the second field before any edit to either field, so the
        // message goes away as soon as the user starts correcting.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mSecondaryPasswordField.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mPrimaryPasswordField.addTextChangedListener(watcher);
        mSecondaryPasswordField.addTextChangedListener(watcher);

        AndroidUtils.setErrorTextWatcherOnTextView(mPrimaryPasswordField);
        // Re-checks on every change in either field. Example: with text already in the first
        // field, typing the first character into the second field switches Next to enabled.
        TextWatcher enableButtonWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeButtonEnabledIfNecessary();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mPrimaryPasswordField.addTextChangedListener(enableButtonWatcher);
        mSecondaryPasswordField.addTextChangedListener(enableButtonWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before publishMissedEvents is called for its scope, so it is
        // already in place for anything published then.
        PUBLISHER.registerListener(configLoadedListener);
        PUBLISHER.publishMissedEvents(loadConfigEventScope);
        // Sets the initial button state and mIsButtonEnabled, since the watchers fire only on
        // edits.
        setButtonEnabled(shouldButtonBeEnabled());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no config events reach this fragment while it
        // is stopped.
        PUBLISHER.unregisterListener(configLoadedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when this view is torn down, so it does not stay open over the
        // next screen.
        AndroidUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_enter_password_next:
                onNextClicked();
                break;
            default:
                throw new IllegalArgumentException(getClass().getSimpleName() + " can't handle click on view " + v
                        .toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // When isEnterKeyUp(event) is true, the action is consumed by returning true and neither
        // field handler runs.
        if (isEnterKeyUp(event)) {
            return true;
        }
        boolean handled = true;
        switch (v.getId()) {
            case R.id.registration_enter_password_primary_input:
                onPrimaryInputAction();
                break;
            case R.id.registration_enter_password_secondary_input:
                // The keyboard action on the second field submits even while Next is disabled.
                // With a config loaded, an empty first field then reaches validatePassword and
                // gets the mismatch error.
                onSecondaryInputAction();
                break;
            default:
                // Views other than the two password fields return false, leaving the action to
                // default handling.
                handled = false;
        }
        return handled;
    }

    private void changeButtonEnabledIfNecessary() {

        boolean newEnabledState = shouldButtonBeEnabled();
        if (mIsButtonEnabled != newEnabledState) {
            setButtonEnabled(newEnabledState);
        }
    }

    private boolean shouldButtonBeEnabled() {
        // True only when both fields have text. For example, "abc" and "" gives false.
        return !getPasswordFromPrimaryInput().isEmpty() && !getPasswordFromSecondaryInput().isEmpty();
    }

    /**
     * Disabling removes the click listener, so a disabled button ignores taps instead of checking
     * a flag.
     */
    private void setButtonEnabled(boolean enabled) {
        if (enabled) {
            mNextButton.setTextColor(getResources().getColor(R.color.white));
            mNextButton.setOnClickListener(this);
        } else {
            mNextButton.setTextColor(getResources().getColor(R.color.registration_button_next_text_disabled));
            mNextButton.setOnClickListener(null);
        }
        mIsButtonEnabled = enabled;
    }

    private void onPrimaryInputAction() {
        mSecondaryPasswordField.requestFocus();
    }

    private void onSecondaryInputAction() {
        onNextClicked();
    }

    private void onNextClicked() {
        // Without a profile, this starts the load tagged with loadConfigEventScope. The result
        // arrives in configLoadedListener.onConfigProfile, which calls this method again and lands
        // in the validation branch.
        if (config == null) {
            Intent intent =
                    ConfigProfileService.getLoadConfigProfileIntent(getActivity(), loadConfigEventScope, true);
            getActivity().startService(intent);
        } else {
            moveToNextScreenIfPasswordIsValid(getPasswordFromPrimaryInput(), getPasswordFromSecondaryInput());
        }
    }

    private String getPasswordFromPrimaryInput() {
        return mPrimaryPasswordField.getText().toString();
    }

    private String getPasswordFromSecondaryInput() {
        return mSecondaryPasswordField.getText().toString();
    }

    /**
     * Checks in a fixed order. First, an empty or mismatched pair puts an error on the second
     * field; for example, "abc" and "abd" fails here. Then ValidationUtils checks the password
     * against the config and the user's email, and a failure puts an error on the first field.
     * Requires config and user to be non-null.
     */
    private boolean validatePassword(String firstPasswordInput, String secondPasswordInput) {
        boolean valid = false;
        if (firstPasswordInput.isEmpty() || !firstPasswordInput.equals(secondPasswordInput)) {
            mSecondaryPasswordField.setError(getString(R.string.registration_enter_password_error_passwords_dont_match));
        } else if (!ValidationUtils.validatePassword(config,
                user.getEmail(), firstPasswordInput, secondPasswordInput)) {
            mPrimaryPasswordField.setError(getString(R.string.registration_enter_password_error_policy));
        } else {
            valid = true;
        }
        return valid;
    }

    private void moveToNextScreenIfPasswordIsValid(String firstPasswordInput, String secondPasswordInput) {
        if (!validatePassword(firstPasswordInput, secondPasswordInput)) {
            // On failure the caption switches to the policy text and colour. Nothing in this class
            // switches it back.
            mCaption.setText(R.string.registration_enter_password_caption_policy);
            mCaption.setTextColor(getResources().getColor(R.color.registration_password_policy));
        } else {
            BaseFragment generateKeyFragment = RegistrationGeneratingKeyFragment.getInstance(user, firstPasswordInput);
            INavigator navigator = getNavigator();
            // On success, clearBackStackAndSetFragment replaces the screen with the key generation
            // step, passing the user and the first password.
            navigator.clearBackStackAndSetFragment(generateKeyFragment);
        }
    }

    @Override
    public boolean onBackClicked() {
        // going back is always allowed from this fragment
        return true;
    }

    /**
     * loadConfigEventScope is declared earlier in the class, so field initialisation order
     * guarantees it is set when this listener is built with it.
     */
    private final ClientEventConfigProfileListener configLoadedListener =
            new ClientEventConfigProfileListener(loadConfigEventScope) {

                @Override
                public void onConfigProfile(ClientEventConfigProfile event) {
                    // The profile is stored before onNextClicked is called, so the call takes the
                    // validation path instead of starting another load.
                    config = event.getDRAVANIXConfigProfile();
                    onNextClicked();
                }

                @Override
                public void onNoInternet(ClientEventNoInternet event) {
                    handleNoInternetResponse();
                }

                @Override
                protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
                    showSSLHandshakeFailedDialog();
                }

            };

    /**
     * Only shows an info dialog with the no-internet title and message. config stays null, so the
     * next submit starts the load again.
     */
    protected void handleNoInternetResponse() {
        String title = getResources().getString(R.string.dialog_no_internet_title);
        String message = getResources().getString(R.string.dialog_no_internet);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);
    }


}
