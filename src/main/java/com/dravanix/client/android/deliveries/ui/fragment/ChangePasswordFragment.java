/*
 * Runs the screen where a logged-in user changes their password: three inputs, a change button
 * that only acts once all three are filled and a config profile has loaded, and a progress state
 * while requests run. A button click or the editor action on the repeat field validates the input
 * locally and starts a change-password service request. Its result arrives on
 * mUserChangePasswordListener, which on success clears stored keys, logs out from the server and
 * starts a login with the new password; that login's result arrives on mLoginListener. Each
 * request is linked to its listener by a ClientEventScope, and the three scopes and the progress
 * flag are saved in the instance state so a recreated fragment picks up results of requests it
 * started. Listeners are registered only between onResume and onPause, and onResume replays
 * change-password and login events published while they were off.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.listener.OnBackButtonClickListener;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogFinishedListener;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.event.events.ClientEventAppObsolete;
import com.dravanix.client.android.sdk.event.events.base.ClientEventLogin;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventConfigProfile;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserChangePassword;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventLoginListener;
import com.dravanix.client.android.sdk.event.listeners.settings.ClientEventConfigProfileListener;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserChangePasswordListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.ConfigProfileService;
import com.dravanix.client.android.sdk.service.DRAVANIXService;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.Assert;
import com.dravanix.util.StringUtil;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class ChangePasswordFragment extends BaseFragment implements android.view.View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    public interface OnSettingsListener extends OnBackButtonClickListener {
        public void onLogout();
        public void onChangePassword();
        public void onShowLegalNotice();
    }

    /**
     * Bundle keys under which the three event scopes and the progress flag survive recreation;
     * onCreateView reads what onSaveInstanceState writes.
     */
    private static final String EXTRA_EVENT_SCOPE_CHANGE_PASSWORD = "EXTRA_EVENT_SCOPE_CHANGE_PASSWORD";
    private static final String EXTRA_EVENT_SCOPE_LOGIN = "EXTRA_EVENT_SCOPE_CHANGE_PASSWORD_LOGIN";
    private static final String EXTRA_EVENT_SCOPE_CONFIG = "EXTRA_EVENT_SCOPE_CONFIG";
    private static final String EXTRA_SHOW_PROGRESS = "EXTRA_SHOW_PROGRESS";

    /**
     * Password policy source for validatePassword; null until mConfigProfileListener delivers it,
     * and reset to null in onPause so each resume waits for a fresh load.
     */
    private DRAVANIXConfigProfile configProfile;
    private View mProgress;
    /**
     * Mirrors the last state applied by fakeSetButtonEnabled, so changeButtonEnabledIfNecessary
     * only restyles the button when the computed state flips.
     */
    private boolean mIsButtonEnabled;
    private TextView mChangePasswordButton;
    private TextView mBackView;

    /**
     * Each request is started with one of these scopes, and the matching listener only receives
     * events of that scope. The listeners below capture these initial objects at construction,
     * which is why onResume calls setScope after onCreateView may have swapped in restored ones.
     */
    private ClientEventScope eventScopeChangePassword = new ClientEventScope();
    private ClientEventScope eventScopeLogin = new ClientEventScope();
    private ClientEventScope eventScopeConfig = new ClientEventScope();

    /**
     * True while a change-password request or the follow-up login is pending; saved in the bundle
     * and reapplied by updateProgress in onResume.
     */
    private boolean mShowProgress;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mNewPasswordRepeated;

    private OnBackButtonClickListener mBackButtonClickListener = null;
    private final ClientEventUserChangePasswordListener mUserChangePasswordListener = new ClientEventUserChangePasswordListener(eventScopeChangePassword) {
        @Override
        public void onUserChangePassword(ClientEventUserChangePassword event) {
            // On success the stored keys are cleared and the client is logged out before a new
            // login is started with the event's username and password, under eventScopeLogin so
            // mLoginListener receives the outcome. This branch leaves the progress state on.
            if (event.isSuccessful()) {
                IAndroidClientContext clientContext = AndroidClientContext.getInstance();
                String newPassword = event.getPassword();

                KeyManager.getInstance(getActivity()).clearKeys();
                String username = event.getUsername();
                clientContext.logoutFromServer();

                Intent loginIntent = DRAVANIXService.getLoginIntent(getActivity(), username, newPassword, eventScopeLogin);
                getActivity().startService(loginIntent);
            } else if (event.getException() instanceof InvalidCipherTextException) {
                showProgress(false);
                AndroidUtils.setErrorOnTextInput(getActivity(), mOldPassword, R.string.change_password_error_old_password, -1);
            } else {
                String title = getResources().getString(R.string.dialog_change_password_error_title);
                String message = getResources().getString(R.string.dialog_change_password_error);

                InfoDialogFragment dialog = new InfoDialogFragment(title, message);
                showProgress(false);
                showDialog(dialog);

            }
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            onHandleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }
    };

    /**
     * Shared by the change-password, login and config-profile listeners. Clearing progress lets
     * the user retry.
     */
    private void onHandleNoInternet() {
        String title = getResources().getString(R.string.dialog_change_password_error_title);
        String message = getResources().getString(R.string.dialog_no_internet);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);
        showProgress(false);
    }

    private final ClientEventLoginListener mLoginListener = new ClientEventLoginListener(eventScopeLogin) {
        @Override
        public void onLogin(ClientEventLogin event) {
            // Success confirms the change; dismissing the dialog pops this screen through the
            // navigator.
            if(event.isSuccessful()){
                String title = getResources().getString(R.string.dialog_change_password_success_title);
                String message = getResources().getString(R.string.dialog_change_password_success);

                InfoDialogFragment dialog = new InfoDialogFragment(title, message, new OnDialogFinishedListener() {
                    @Override
                    public void onFinished() {
                        INavigator navigator = getNavigator();
                        navigator.pressBack();
                    }
                });
                showDialog(dialog);
            }
            else{
                // If logging in with the new password fails, the client is logged out and keys are
                // cleared, and navigation is handed to the navigator's logout handling instead of
                // returning to this screen.
                AndroidClientContext.getInstance().logoutFromServer();
                KeyManager.getInstance(getActivity()).clearKeys();
                INavigator navigator = getNavigator();
                navigator.onLogout();
            }
        }

        @Override
        public void onObsolete(ClientEventAppObsolete event) {}

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            onHandleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }
    };

    private final ClientEventConfigProfileListener mConfigProfileListener = new ClientEventConfigProfileListener(eventScopeConfig) {

        @Override
        public void onConfigProfile(ClientEventConfigProfile event) {
            // Stores the profile and re-evaluates the button, since a null profile alone keeps it
            // disabled even with all three fields filled.
            configProfile = event.getDRAVANIXConfigProfile();
            changeButtonEnabledIfNecessary();
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            onHandleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement OnBackButtonClickListener, the field stays
            // null and the back view's click is ignored in onClick.
            mBackButtonClickListener = (OnBackButtonClickListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Restores the scopes so this instance listens for results of requests started before
        // recreation; without saved state the fresh scopes from the field initializers remain.
        if (savedInstanceState != null) {
            eventScopeChangePassword = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_CHANGE_PASSWORD);
            eventScopeLogin = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_LOGIN);
            eventScopeConfig = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_CONFIG);
            mShowProgress = savedInstanceState.getBoolean(EXTRA_SHOW_PROGRESS);
        }
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These five views are looked up in the activity's hierarchy; only the progress view is
        // looked up in the fragment's own view.
        mBackView = (TextView) getActivity().findViewById(R.id.change_password_back_view);
        mChangePasswordButton = (TextView) getActivity().findViewById(R.id.change_password_next);
        mOldPassword = (EditText) getActivity().findViewById(R.id.change_password_old_input);
        mNewPassword = (EditText) getActivity().findViewById(R.id.change_password_primary_input);
        mNewPasswordRepeated = (EditText) getActivity().findViewById(R.id.change_password_secondary_input);

        mProgress = view.findViewById(R.id.change_password_progress);

        mBackView.setOnClickListener(this);
        mChangePasswordButton.setOnClickListener(this);

        mNewPasswordRepeated.setOnEditorActionListener(this);

        AndroidUtils.setErrorTextWatcherOnTextView(mOldPassword);
        AndroidUtils.setErrorTextWatcherOnTextView(mNewPassword);
        // Clearing the repeat field's error in beforeTextChanged of either new-password field
        // drops a mismatch error as soon as one side is edited.
        TextWatcher errorResetWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mNewPasswordRepeated.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mNewPassword.addTextChangedListener(errorResetWatcher);
        mNewPasswordRepeated.addTextChangedListener(errorResetWatcher);

        // Recomputes enablement on every change in any of the three fields, for example disabling
        // the button the moment one field is emptied.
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
        mOldPassword.addTextChangedListener(enableButtonWatcher);
        mNewPassword.addTextChangedListener(enableButtonWatcher);
        mNewPasswordRepeated.addTextChangedListener(enableButtonWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the initial style; on a first start configProfile is still null, so the button
        // begins disabled even if the fields hold text.
        fakeSetButtonEnabled(shouldButtonBeEnabled());
    }

    @Override
    public void onResume() {
        super.onResume();

        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext
                .getInstance().getPublisher();

        // Points the listeners at the current, possibly restored, scope objects before registering
        // them.
        mLoginListener.setScope(eventScopeLogin);
        mUserChangePasswordListener.setScope(eventScopeChangePassword);
        mConfigProfileListener.setScope(eventScopeConfig);

        publisher.registerListener(mLoginListener);
        publisher.registerListener(mUserChangePasswordListener);
        publisher.registerListener(mConfigProfileListener);

        // Results published while the listeners were unregistered in onPause are replayed here.
        // The change-password and login scopes get this replay.
        publisher.publishMissedEvents(eventScopeChangePassword);
        publisher.publishMissedEvents(eventScopeLogin);

        // Reloads the profile on each resume because onPause discarded it; eventScopeConfig gets
        // no replay, and the fresh request supplies the profile through mConfigProfileListener
        // instead.
        requestConfigProfile();

        // Reapplies the saved progress state, so a request pending before rotation keeps the
        // inputs disabled.
        updateProgress();
    }

    private void requestConfigProfile() {
        FragmentActivity activity = getActivity();
        Intent intent = ConfigProfileService.getLoadConfigProfileIntent(activity, eventScopeConfig, false);
        activity.startService(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_EVENT_SCOPE_CHANGE_PASSWORD, eventScopeChangePassword);
        outState.putSerializable(EXTRA_EVENT_SCOPE_CONFIG, eventScopeConfig);
        outState.putSerializable(EXTRA_EVENT_SCOPE_LOGIN, eventScopeLogin);
        outState.putBoolean(EXTRA_SHOW_PROGRESS, mShowProgress);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discarding the profile makes shouldButtonBeEnabled false until a resume reloads it, so
        // changePassword ignores clicks in between even if the button still looks enabled.
        configProfile = null;

        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext
                .getInstance().getPublisher();

        publisher.unregisterListener(mLoginListener);
        publisher.unregisterListener(mUserChangePasswordListener);
        publisher.unregisterListener(mConfigProfileListener);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDetach() {
        // Drops the activity reference taken in onAttach.
        mBackButtonClickListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.change_password_back_view:
                if (mBackButtonClickListener != null) {
                    mBackButtonClickListener.onBackClick();
                }
                break;
            // The change case falls through to default, which only breaks.
            case R.id.change_password_next:
                changePassword();
            default:
                break;
        }

    }

    /**
     * Compares against mIsButtonEnabled so the listener and color are only swapped on an actual
     * change.
     */
    private void changeButtonEnabledIfNecessary() {
        boolean newEnabledState = shouldButtonBeEnabled();
        if (mIsButtonEnabled != newEnabledState) {
            fakeSetButtonEnabled(newEnabledState);
        }
    }

    private boolean shouldButtonBeEnabled() {
        // All three fields must be non-empty and a config profile loaded; for example, filled
        // fields with configProfile null give false.
        return !(mOldPassword.getText().toString().isEmpty() ||
                mNewPassword.getText().toString().isEmpty() ||
                mNewPasswordRepeated.getText().toString().isEmpty() ||
                configProfile == null);
    }

    /**
     * Simulate TextView.setEnabled() by swapping the click listener and the text color.
     */
    private void fakeSetButtonEnabled(boolean enabled) {
        if (enabled) {
            mChangePasswordButton.setOnClickListener(this);
            mChangePasswordButton.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            mChangePasswordButton.setOnClickListener(null);
            mChangePasswordButton.setTextColor(getResources().getColor(R.color.registration_button_next_text_disabled));
        }
        mIsButtonEnabled = enabled;
    }

    protected void changePassword() {
        // The check is repeated here because showProgress(false) and onViewCreated attach the
        // click listener regardless of mIsButtonEnabled, and the editor action calls this
        // directly.
        if (shouldButtonBeEnabled()) {
            String newPassword = mNewPassword.getText().toString();
            String newPasswordRepeated = mNewPasswordRepeated.getText().toString();
            String oldPassword = mOldPassword.getText().toString();

            if(validatePassword(oldPassword, newPassword, newPasswordRepeated)){
                Intent intent = UserService.getChangePasswordIntent(getActivity(), newPassword, oldPassword, eventScopeChangePassword);
                getActivity().startService(intent);
                // Progress is shown only after validation passes and the request is started; the
                // result comes back on mUserChangePasswordListener.
                showProgress(true);
            }
        }
    }

    private void updateProgress(){
        showProgress(mShowProgress);
    }

    /**
     * Writes mShowProgress first so onSaveInstanceState and onBackClicked see the current state.
     * While progress is active, the inputs are disabled, the button loses its listener and text,
     * and the back view is hidden.
     */
    private void showProgress(boolean showProgress) {
        mShowProgress = showProgress;
        if (showProgress) {
            mOldPassword.setEnabled(false);
            mNewPassword.setEnabled(false);
            mNewPasswordRepeated.setEnabled(false);
            mProgress.setVisibility(View.VISIBLE);
            mChangePasswordButton.setOnClickListener(null);
            mChangePasswordButton.setText("");
            mBackView.setVisibility(View.INVISIBLE);
        } else {
            mOldPassword.setEnabled(true);
            mNewPassword.setEnabled(true);
            mNewPasswordRepeated.setEnabled(true);
            mProgress.setVisibility(View.INVISIBLE);
            mChangePasswordButton.setOnClickListener(this);
            mChangePasswordButton.setText(R.string.change_password_change_button);
            mBackView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order, and only the first failure sets an error on its field and returns
     * false. For example, old "a", new "b", repeat "c" fails the match check and flags the repeat
     * field; a new password equal to the old one flags the new field.
     */
    private boolean validatePassword(String oldPassword, String firstPasswordInput, String secondPasswordInput) {

        boolean valid = false;

        DRAVANIXUser user = AndroidClientContext.getInstance().getUser();

        if (StringUtil.isEmpty(oldPassword)) {
            AndroidUtils.setErrorOnTextInput(getActivity(), mOldPassword, R.string.change_password_missing_old_password, -1);
        }
        else if (StringUtil.isEmpty(firstPasswordInput)) {
            AndroidUtils.setErrorOnTextInput(getActivity(), mNewPassword, R.string.registration_enter_password_error_missing, -1);
        }
        else if (!firstPasswordInput.equals(secondPasswordInput)) {
            AndroidUtils.setErrorOnTextInput(getActivity(), mNewPasswordRepeated, R.string.registration_enter_password_error_passwords_dont_match, -1);
        }
        else if (firstPasswordInput.equals(oldPassword)) {
            AndroidUtils.setErrorOnTextInput(getActivity(), mNewPassword, R.string.registration_enter_password_error_same_as_old, -1);
        }
        else {
            // changePassword only gets here after shouldButtonBeEnabled, which requires a non-null
            // profile, so the assertion holds on that path.
            Assert.notNull(configProfile, "ConfigProfile is unavailable, can't proceed");
            // The policy check receives the config profile and the user's email alongside both
            // inputs.
            if (!ValidationUtils.validatePassword(configProfile, user.getEmail(), firstPasswordInput, secondPasswordInput)) {
                AndroidUtils.setErrorOnTextInput(getActivity(), mNewPassword, R.string.registration_enter_password_error_policy, -1);
            }else{
                valid = true;
            }
        }

        return  valid;
    }

    @Override
    // handle the keyboard action in the repeated password field
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // When isEnterKeyUp reports true, the event is consumed without acting.
        if (isEnterKeyUp(keyEvent)) {
            return true;
        }
        boolean isHandled = false;
        switch (textView.getId()) {
            // Only the repeat field is registered with this listener; its action hides the
            // keyboard and submits, still guarded by changePassword's own check.
            case R.id.change_password_secondary_input:
                AndroidUtils.hideKeyboard(getActivity());
                changePassword();
                isHandled = true;
                break;
            default:
                break;
        }
        return isHandled;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        KeyManager.getInstance(getActivity()).setRememberPassword(isChecked);
    }

    @Override
    public boolean onBackClicked() {
        /* When we are showing progress we disable the back */
        return mShowProgress;
    }
}
