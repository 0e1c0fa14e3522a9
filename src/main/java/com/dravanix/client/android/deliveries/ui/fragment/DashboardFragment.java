/*
 * Shows the deliveries dashboard: it fills in the current user's email and routes four button
 * clicks to new screens, logout, or an invite flow. An invite starts from the system contact
 * picker, looks up the picked email, asks for confirmation and then starts UserService with this
 * fragment's event scope. The listener bound to that same scope turns the result events into info
 * dialogs. The scope survives recreation through the saved-state bundle, and the listener is
 * registered only between onResume and onPause.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.ConfirmationDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteAlreadyExists;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteCompleted;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserInviteListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.android.sdk.utils.StringUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.StringUtil;

import java.util.List;

/**
 * Fragment containing the Deliveries Dashboard , a main visual communication element of the App
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = AndroidClientContext.getTag(DashboardFragment.class);
    /**
     * Bundle key under which the invite event scope is saved and restored.
     */
    private static final String STATE_EVENT_SCOPE_USER_INVITE = "STATE_EVENT_SCOPE_USER_INVITE";

    private ImageView mInviteUserButton;
    private ImageView mCreateMailButton;
    private View mSettingsButton;
    private View mLogOutButton;
    private TextView mEmailLabel;
    /**
     * Scope shared by the invite service intent and the invite listener. It may be swapped for a
     * restored copy in onViewCreated, so the listener has to be re-pointed before each
     * registration.
     */
    private ClientEventScope eventScopeUserInvite = new ClientEventScope();

    /**
     * Generates an instance of DashboardFragment
     * @return Dashboard Fragment
     */
    public static DashboardFragment getInstance() {
        return new DashboardFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the saved scope lets a recreated fragment keep listening for an invite
            // whose service was started by the previous instance.
            eventScopeUserInvite = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_USER_INVITE);
        }

        mInviteUserButton = (ImageView) getView().findViewById(R.id.dashboard_invite_user);
        mCreateMailButton = (ImageView) getView().findViewById(R.id.dashboard_create_mail);
        mEmailLabel = (TextView) getView().findViewById(R.id.dashboard_user_email);
        mSettingsButton = getView().findViewById(R.id.dashboard_settings);
        mLogOutButton = getView().findViewById(R.id.dashboard_log_out);


        mInviteUserButton.setOnClickListener(this);
        mCreateMailButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mLogOutButton.setOnClickListener(this);

        DRAVANIXUser user = AndroidClientContext.getInstance().getUser();
        // With no user in the client context the label is cleared instead of left with stale text.
        if (user != null)
            mEmailLabel.setText(user.getEmail());
        else
            mEmailLabel.setText("");
    }

    /**
     * Listener for user invite events
     */
    private final ClientEventUserInviteListener mUserInviteListener = new ClientEventUserInviteListener(eventScopeUserInvite) {

        // Field initializers run in textual order, so this listener is built with the scope that
        // exists at construction, before any restored scope replaces it. onResume calls setScope
        // for that reason.
        @Override
        public void onUsersInviteCompleted(ClientEventUserInviteCompleted event) {
            // One completion event covers both outcomes, and isSuccessful chooses between the
            // success dialog and the generic error dialog.
            if (event.isSuccessful()) {
                handleUserInviteSuccessful(event);
            } else {
                handleUserInviteError(event);
            }
        }

        @Override
        public void onUserAlreadyExists(ClientEventUserInviteAlreadyExists event) {
            // The qualified call reaches the fragment's method from inside the anonymous listener.
            DashboardFragment.this.handleUserAlreadyRegistered(event);
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            showNoInternetDialog();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // get the AndroidClientEventPublisher
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();

        // update the event scope and register the listener
        mUserInviteListener.setScope(eventScopeUserInvite);
        // Registration has to come before the missed-event request so that any events the
        // publisher then delivers for this scope find a listener.
        publisher.registerListener(mUserInviteListener);
        publisher.publishMissedEvents(eventScopeUserInvite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scope is stored as a Serializable, so it has to be serializable for the state
        // bundle.
        outState.putSerializable(STATE_EVENT_SCOPE_USER_INVITE, eventScopeUserInvite);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // After this call no invite events reach this fragment until onResume registers the
        // listener again and requests missed events for the scope.
        super.onPause();

        // get the AndroidClientEventPublisher
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();

        // unregister the listener
        publisher.unregisterListener(mUserInviteListener);
    }

    /**
     * Monitor click events on the Dashboard buttons
     * @param v View of the button clicked
     */
    @Override
    public void onClick(View v) {
        INavigator nav = getNavigator();
        // Clicks from any view whose id matches none of the four buttons fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.dashboard_invite_user:
                startInviteUser();
                break;
            case R.id.dashboard_create_mail:
                nav.setFragmentInContainer(CreateMessageFragment.getInstance());
                break;
            case R.id.dashboard_settings:
                nav.setFragmentInContainer(SettingsFragment.getInstance());
                break;
            case R.id.dashboard_log_out:
                nav.onLogout();
                break;
        }
    }

    /**
     * Launches the contact picker to select an email address
     */
    private void startInviteUser() {

        // Picks from email rows only, so the result URI points at a single email data row rather
        // than a whole contact.
        Intent emailIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        emailIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        // Request code 0 is passed, but onActivityResult does not check it.
        startActivityForResult(emailIntent, 0);
    }

    /**
     * Generates the dialog to confirm user invitation from a contact in the phone
     * @param email address in String
     */
    private void handleInviteUser(final String email) {
        // An email must be non-empty and pass the validation check to reach the confirmation
        // dialog. Anything else, such as a contact row with a malformed address, gets the
        // not-valid info dialog instead.
        if (!(StringUtil.isEmpty(email)) && (ValidationUtils.isEmailAddressValid(email))) {
            String title = getString(R.string.dashboard_invite_title);
            String message = getString(R.string.dashboard_invite_confirmation, email);

            ConfirmationDialogFragment fragment = new ConfirmationDialogFragment(title, message, new OnDialogButtonListener() {
                // Cancelling needs no action; the dialog simply closes and nothing is sent.
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirmed() {
                    // The analytics invite event is logged only on confirmation, just before the
                    // service is started.
                    Answers.getInstance().logInvite(new InviteEvent().putMethod("From Dashboard"));
                    // The intent carries eventScopeUserInvite, the same scope the listener is
                    // bound to, so this invite's result can be delivered to this fragment.
                    Intent intent = UserService.getInviteUserIntent(getActivity(), email, eventScopeUserInvite);
                    getActivity().startService(intent);
                }
            });
            showDialog(fragment);
        } else {
            String title = getString(R.string.dashboard_invite_title);
            String message = getString(R.string.settings_invite_email_not_valid);

            InfoDialogFragment fragment = new InfoDialogFragment(title, message);
            showDialog(fragment);
        }
    }

    /**
     * Monitor the selected contact from the contacts picker and get his email
     * @param requestCode request code of the started activity
     * @param resultCode result code returned by the contacts picker
     * @param data from the contacts picker selection
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result intent is handled; the request and result codes are ignored.
        if (data != null) {
            Uri uri = data.getData();
            // The last path segment of the picked URI is used as the email row's _ID. For example,
            // a URI ending in 42 queries the row with _ID 42.
            String lastPathSegment = uri.getLastPathSegment();
            // A parameterized selection with a single argument is used instead of concatenating
            // the id into the SQL.
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email._ID.concat(" = ?"), new String[]{lastPathSegment}, null);
            try {
                int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                // If no row matches, moveToFirst returns false and no dialog is shown.
                if (cursor.moveToFirst()) {
                    String email = cursor.getString(index);
                    handleInviteUser(email);
                }
            } finally {
                // Closing in finally releases the cursor even if reading it or handling the email
                // throws.
                cursor.close();
            }
        }
    }

    /**
     * Generates the information dialog to show success to the user invite action
     * @param event successful user invite event
     */
    private void handleUserInviteSuccessful(ClientEventUserInviteCompleted event) {

        List<String> successfullyInvitedEmails = event.getSuccessfullyInvitedEmails();
        // The invited addresses are joined into one string, which fills the placeholder of the
        // success message.
        String emailsString = StringUtils.formatListAsString(successfullyInvitedEmails);

        String title = getResources().getString(R.string.dialog_invite_success_title);
        String message = getResources().getString(R.string.dialog_invite_success, emailsString);

        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);
    }

    /**
     * Generates the information dialog to show the error with user invite action
     * @param event user invite event with error
     */
    private void handleUserInviteError(ClientEventUserInviteCompleted event) {
        // The event's details are not used; every failed invite shows the same fixed error text.
        String title = getResources().getString(R.string.dialog_invite_error_title);
        String message = getResources().getString(R.string.dialog_invite_error);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);
    }

    /**
     * Generates the information dialog to show the error when a user invite has failed from being already registered to the app
     * @param event user already exists event
     */
    private void handleUserAlreadyRegistered(ClientEventUserInviteAlreadyExists event) {
        // The rejected address is read from the event and shown in the message, so the user sees
        // which contact is already registered.
        String email = event.getEmail();

        String title = getResources().getString(R.string.dialog_invite_already_registered_title);
        String message = getResources().getString(R.string.dialog_invite_already_registered, email);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackClicked() {
        // This fragment does no back-press handling of its own and returns false every time.
        return false;
    }
}
