/*
 * Collects the email address, plus a phone number when the loaded config profile requires phone
 * verification, and starts the user service's create-user intent with it. The screen shows a
 * progress view until onConfigLoaded or onConfigLoadedError picks a layout through updateUi. A
 * text watcher, setInteractionEnabled and onResume all recompute whether the next button is
 * enabled from validateInputData. The result comes back as an event tagged with
 * eventScopeCreateUser: the listener is registered in onResume and unregistered in onPause, and
 * the scope is saved in the instance state so a recreated fragment receives the result of a
 * request it started earlier.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.annotation.NeedConfigProfile;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.activity.MainActivity;
import com.dravanix.client.android.deliveries.ui.fragment.AuthorizationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.utils.ValueParser;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserCreate;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserCreateListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.model.rest.DRAVANIXConfigProfile;

@NeedConfigProfile
public class RegistrationEnterRequiredInformationFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, RegistrationFragment {

    /**
     * Bundle key for the serialized create-user event scope, written in onSaveInstanceState and
     * read in onViewCreated.
     */
    private static final String EXTRA_EVENT_SCOPE_CREATE = "EXTRA_EVENT_SCOPE_CREATE";
    private static final String INSTANCE_STATE_ADDRESS = "email_address";
    private EditText mEmailField;
    private EditText mPhoneField;
    private View mNextButton;
    private TextView mNextButtonText;
    private View mLogin;
    private TextView mCaption;
    /**
     * False from submitting a request until a result event arrives; while false, the next button
     * stays disabled whatever the input.
     */
    private boolean interactionEnabled = true;
    private View mProgress;
    /**
     * Null until onConfigLoaded runs. While null, the phone number is neither required nor
     * validated, and pressing next retries the config load.
     */
    private DRAVANIXConfigProfile configProfile = null;
    /**
     * Tags the create-user request and its result events. It is replaced on restore, so the
     * listener's copy must be re-synced in onResume.
     */
    private ClientEventScope eventScopeCreateUser = new ClientEventScope();


    public static RegistrationEnterRequiredInformationFragment getInstance() {
        return new RegistrationEnterRequiredInformationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_enter_req_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCaption = (TextView) view.findViewById(R.id.registration_enter_req_info_caption);
        mEmailField = (EditText) view.findViewById(R.id.registration_enter_req_info_email_input);
        mPhoneField = (EditText) view.findViewById(R.id.registration_enter_req_info_phone_input);
        mNextButton = view.findViewById(R.id.registration_enter_req_info_unlock_button);
        mNextButtonText = (TextView) view.findViewById(R.id.registration_enter_req_info_unlock_button_text);
        mProgress = view.findViewById(R.id.registration_progress);
        mLogin = view.findViewById(R.id.registration_log_in);
        // Both fields get the shared error text watcher before the listeners below are attached.
        AndroidUtils.setErrorTextWatcherOnTextView(mEmailField);
        AndroidUtils.setErrorTextWatcherOnTextView(mPhoneField);
        mEmailField.setOnEditorActionListener(this);
        // One watcher serves both fields, so any edit re-runs full validation and updates the next
        // button.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkActivationForNextButton();
            }
        };
        mEmailField.addTextChangedListener(watcher);
        mPhoneField.addTextChangedListener(watcher);
        mNextButton.setOnClickListener(this);
        mLogin.setOnClickListener(this);

        // Restores the scope the pending request was started with, so the listener and the replay
        // of missed events use the same scope as that request.
        if (savedInstanceState != null) {
            eventScopeCreateUser = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_CREATE);
        }

        // Draws the state the current configProfile allows; on a first creation it is still null,
        // so only the progress view shows.
        updateUi(false);
    }

    /**
     * Chooses one of three layouts: both fields, email only (profile loaded and phone not
     * required), or progress only (no profile yet and no load error). Only the both-fields branch
     * attaches the editor listener to the phone field.
     */
    private void updateUi(boolean missingConfigProfile) {
        // A config load failure also shows both fields. Validation then checks only the email,
        // because isPhoneRequired needs a loaded profile.
        if (missingConfigProfile || (configProfile != null
                && ValueParser.getBooleanValue(configProfile.isPhoneVerifyRequired()))) {
            mCaption.setText(getString(R.string.registration_enter_req_info_caption_mail_and_phone));
            mPhoneField.setOnEditorActionListener(this);
            mEmailField.setVisibility(View.VISIBLE);
            mPhoneField.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
            mPhoneField.requestFocus();
        } else if (configProfile != null) {
            mCaption.setText(getString(R.string.registration_enter_req_info_caption_mail_only));
            mEmailField.setVisibility(View.VISIBLE);
            // In email-only mode the email field gets its own background drawable.
            Drawable background = ContextCompat.getDrawable(getActivity(), R.drawable.authorization_email_background);
            mEmailField.setBackground(background);
            mPhoneField.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
            mEmailField.requestFocus();
        } else {
            mCaption.setText("");
            mEmailField.setVisibility(View.INVISIBLE);
            mPhoneField.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the listener gets the current scope first, is registered next, and only
        // then are missed events replayed, so replayed results reach it.
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        // The listener was built with the scope the field held at construction, which differs from
        // the restored one after recreation.
        mUserCreateListener.setScope(eventScopeCreateUser);
        publisher.registerListener(mUserCreateListener);
        publisher.publishMissedEvents(eventScopeCreateUser);
        // Input or interaction state may have changed while paused, so the button state is
        // recomputed.
        checkActivationForNextButton();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_EVENT_SCOPE_CREATE, eventScopeCreateUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        // While paused, published events do not reach this listener; onResume asks for missed
        // events of the same scope.
        publisher.unregisterListener(mUserCreateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when this screen's views go away.
        AndroidUtils.hideKeyboard(getActivity());
    }

    /**
     * True only when the trimmed email passes ValidationUtils and, if the loaded profile requires
     * phone verification, the trimmed phone number passes too. With no profile the phone field is
     * ignored.
     */
    private boolean validateInputData() {
        boolean isPhoneRequired = configProfile != null
                && ValueParser.getBooleanValue(configProfile.isPhoneVerifyRequired());
        String emailAddress = getEmailAddressFromField();
        String phoneNumber = null;
        if (isPhoneRequired) {
            phoneNumber = getPhoneNumberFromField();
        }
        boolean valid = true;
        if (!ValidationUtils.isEmailAddressValid(emailAddress)) {
            valid = false;
        }
        if (isPhoneRequired && !ValidationUtils.isPhoneNumberValid(phoneNumber)) {
            valid = false;
        }
        return valid;
    }

    @Override
    public void onConfigLoaded(DRAVANIXConfigProfile config) {
        super.onConfigLoaded(config);
        configProfile = config;
        updateUi(false);
    }

    @Override
    public void onConfigLoadedError() {
        super.onConfigLoadedError();
        updateUi(true);
    }

    @Override
    public void onClick(View v) {
        // Only the next button and the login view get this listener. Any other id throws
        // IllegalArgumentException.
        switch (v.getId()) {
            case R.id.registration_enter_req_info_unlock_button:
                onNextClicked();
                break;
            case R.id.registration_log_in:
                onLoginClicked();
                break;
            default:
                throw new IllegalArgumentException(getClass().getSimpleName() + " can't handle click on view " + v.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Events that isEnterKeyUp matches are consumed with no action; all others are routed by
        // which field sent them.
        if (isEnterKeyUp(event)) {
            return true;
        }
        switch (v.getId()) {
            case R.id.registration_enter_req_info_email_input:
                return onEmailFieldAction();
            case R.id.registration_enter_req_info_phone_input:
                return onPhoneFieldAction();
            default:
                return false;
        }
    }

    /**
     * Goes to the authorization screen with the back stack cleared, so back does not return here.
     */
    private void onLoginClicked() {
        getNavigator().clearBackStackAndSetFragment(new AuthorizationFragment());
    }

    /**
     * The email field submits only in email-only mode. Otherwise it returns false so the framework
     * applies its default editor action, such as moving on to the phone field.
     */
    private boolean onEmailFieldAction() {
        if (configProfile != null && !ValueParser.getBooleanValue(configProfile.isPhoneVerifyRequired())) {
            onNextClicked();
            return true;
        }
        return false;
    }

    /**
     * This listener is attached to the phone field only when the phone is shown, so its action
     * always submits.
     */
    private boolean onPhoneFieldAction() {
        onNextClicked();
        return true;
    }

    /**
     * With no profile, the press retries the config load instead of sending anything.
     */
    private void onNextClicked() {
        if (configProfile != null) {
            requestInvite();
        } else {
            loadConfigProfile(false);
        }
    }

    /**
     * Returns "" when the view or its text is missing; otherwise returns the trimmed text, which
     * validation and the request both use.
     */
    private String getEmailAddressFromField() {
        if (mEmailField == null) {
            return "";
        }
        Editable textfield = mEmailField.getText();
        if (textfield == null) {
            return "";
        }
        String text = textfield.toString();
        text = text.trim();
        return text;
    }

    private String getPhoneNumberFromField() {
        Editable text = mPhoneField.getText();
        if (text == null) {
            return "";
        }
        String number = text.toString();
        number = number.trim();
        return number;
    }

    /**
     * Validates again in order to put a specific error on each bad field. It sends the phone
     * number only when the profile requires it, and it passes the scope so the result event is
     * routed back to mUserCreateListener.
     */
    private void requestInvite() {
        boolean isPhoneRequired = configProfile != null
                && ValueParser.getBooleanValue(configProfile.isPhoneVerifyRequired());

        String emailAddress = getEmailAddressFromField();
        String phoneNumber = getPhoneNumberFromField();

        if (!validateInputData()) {
            if (!ValidationUtils.isEmailAddressValid(emailAddress)) {
                showEmailErrorText(R.string.registration_enter_req_info_error_malformed_address);
            }
            if (isPhoneRequired && !ValidationUtils.isPhoneNumberValid(phoneNumber)) {
                showPhoneErrorText(R.string.registration_enter_req_info_error_malformed_number);
            }
            return;
        }

        Intent intent = null;
        if (isPhoneRequired) {
            intent = UserService.getCreateUserIntent(getActivity(), emailAddress, phoneNumber, eventScopeCreateUser);
        } else {
            intent = UserService.getCreateUserIntent(getActivity(), emailAddress, eventScopeCreateUser);
        }
        getActivity().startService(intent);
        // Input stays locked until a result arrives. The already-registered, no-internet and
        // handshake-failed paths re-enable it. Success navigates away instead.
        setInteractionEnabled(false);
    }

    /**
     * Locks or unlocks both fields and recomputes the next button. Because interactionEnabled is
     * false, the button stays disabled while a request is in flight.
     */
    private void setInteractionEnabled(boolean isEnabled) {
        interactionEnabled = isEnabled;
        mEmailField.setEnabled(isEnabled);
        mPhoneField.setEnabled(isEnabled);
        checkActivationForNextButton();
    }

    /**
     * The button is enabled only when interaction is on and validateInputData passes. Its text
     * colour switches between enabled and disabled resources to match.
     */
    private void checkActivationForNextButton() {
        if (interactionEnabled && validateInputData()) {
            mNextButton.setEnabled(true);
            mNextButtonText.setTextColor(getResources().getColor(R.color.authorization_button_text_color));
        } else {
            mNextButton.setEnabled(false);
            mNextButtonText.setTextColor(getResources().getColor(R.color.authorization_button_text_color_disabled));
        }
    }

    /**
     * Marks the email field with the given error string and the white error icon.
     */
    private void showEmailErrorText(int errorTextResource, Object... params) {
        AndroidUtils.setErrorOnTextInput(getActivity(), mEmailField, errorTextResource, R.drawable.ic_error_white);
    }

    /**
     * Marks the phone field with the given error string and the white error icon.
     */
    private void showPhoneErrorText(int errorTextResource, Object... params) {
        AndroidUtils.setErrorOnTextInput(getActivity(), mPhoneField, errorTextResource, R.drawable.ic_error_white);
    }

    @Override
    public boolean onBackClicked() {
        INavigator navigator = getNavigator();
        navigator.clearBackStackAndSetFragment(new AuthorizationFragment());
        return true;
    }

    /**
     * Checks the event in this order: already-registered first, then success. Any other
     * create-user result gets the same dialog as having no internet.
     */
    private final ClientEventUserCreateListener mUserCreateListener = new ClientEventUserCreateListener(eventScopeCreateUser) {
        @Override
        public void onUserCreate(ClientEventUserCreate event) {
            if (event.isUserAlreadyRegistered()) {
                handleCreateUserAlreadyExists(event.getEmail());
            } else if (event.isSuccessful()) {
                handleCreateUserSuccessful(event.getEmail());
            } else {
                handleNoInternetResponse();
            }
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            handleNoInternetResponse();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
            setInteractionEnabled(true);
        }
    };

    private void handleCreateUserSuccessful(String emailAddress) {
        // Opens email verification for the address carried by the event. Interaction stays
        // disabled because this screen is being replaced.
        BaseFragment fragment = RegistrationVerifyEmailFragment.getInstance(emailAddress);
        MainActivity activity = ((MainActivity) getActivity());
        activity.setFragmentInContainer(fragment);
    }

    private void handleCreateUserAlreadyExists(String emailAddress) {
        // Flags the email field and unlocks input so the user can enter another address.
        showEmailErrorText(R.string.registration_enter_req_info_error_address_already_registered);
        setInteractionEnabled(true);
    }

    protected void handleNoInternetResponse() {
        // Shows an info dialog and unlocks input. Failed create-user results also take this path.
        String titleText = getResources().getString(R.string.dialog_no_internet_title);
        String messageText = getResources().getString(R.string.dialog_no_internet);
        InfoDialogFragment infoDialog = new InfoDialogFragment(titleText, messageText);
        showDialog(infoDialog);
        setInteractionEnabled(true);
    }
}
