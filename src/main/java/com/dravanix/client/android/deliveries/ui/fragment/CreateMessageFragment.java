/*
 * Runs a compose-message screen with three token fields for to, cc and bcc recipients, a subject,
 * a body, and an attachment list that holds both locally picked content and forwarded files. Each
 * recipient token is checked through UserService intents, and the results come back as events on
 * per-purpose scopes; handleOnUserChecked marks contacts registered or not, offers invites, and
 * resumes sendMail when a send is waiting. Listeners are registered in onResume and unregistered
 * in onPause. The scopes, attachments and config profile are saved with the instance state, so a
 * recreated fragment still gets pending results. The config profile gates attachment adding and
 * the send button, and a finished message goes to the host activity's OnCreateMessageListener.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.listener.OnSettingsButtonClickListener;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.adapter.AttachmentsAdapter;
import com.dravanix.client.android.deliveries.ui.adapter.ContactsAdapter;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.ConfirmationDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.QuestionDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogButtonListener;
import com.dravanix.client.android.deliveries.ui.view.ContactsCompletionView;
import com.dravanix.client.android.deliveries.ui.view.ScheduleView;
import com.dravanix.client.android.deliveries.utils.NumberUtils;
import com.dravanix.client.android.deliveries.utils.UriRelayProvider;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventConfigProfile;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserCheck;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteAlreadyExists;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteCompleted;
import com.dravanix.client.android.sdk.event.listeners.settings.ClientEventConfigProfileListener;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserCheckListener;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserInviteListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.model.Contact;
import com.dravanix.client.android.sdk.model.Contact.RegisterState;
import com.dravanix.client.android.sdk.service.ConfigProfileService;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.android.sdk.utils.StringUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.content.AndroidContent;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.util.Assert;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements four listener interfaces so that the fragment itself receives button clicks, focus
 * changes of the cc and bcc fields, clicks on attachment items and token changes of all three
 * recipient fields.
 */
public class CreateMessageFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, ScheduleView.OnItemClickListener, TokenCompleteTextView.TokenListener {
    public static final String TAG = AndroidClientContext.getTag(CreateMessageFragment.class);

    /**
     * Keys written in onSaveInstanceState and read back in onViewCreated when a saved bundle
     * exists.
     */
    private static final String STATE_BCC_EXPANDED = "STATE_BCC_EXPANDED";
    private static final String STATE_ATTACHMENTS = "STATE_ATTACHMENTS";
    private static final String STATE_FORWARDED_ATTACHMENTS = "STATE_FORWARDED_ATTACHMENTS";
    private static final String STATE_CONFIG_PROFILE = "STATE_CONFIG_PROFILE";

    /**
     * Argument keys written by the six-argument getInstance and read in onViewCreated only on
     * first creation, that is when there is no saved state.
     */
    private static final String EXTRA_SUBJECT = "EXTRA_SUBJECT";
    private static final String EXTRA_BODY = "EXTRA_BODY";
    private static final String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";
    private static final String EXTRA_CC_RECIPIENTS = "EXTRA_CC_RECIPIENTS";
    private static final String EXTRA_BCC_RECIPIENTS = "EXTRA_BCC_RECIPIENTS";
    private static final String EXTRA_NEED_SHOW_CANCEL = "EXTRA_NEED_SHOW_CANCEL";
    private static final String EXTRA_FORWARDED_ATTACHMENTS = "EXTRA_FORWARDED_ATTACHMENTS";

    /**
     * These keys go into the saved-instance bundle, not the arguments, so that a recreated
     * fragment keeps the scopes of service calls it already started.
     */
    private static final String EXTRA_EVENT_SCOPE_CHECK_USER = "EXTRA_EVENT_SCOPE_CHECK_USER";
    private static final String EXTRA_EVENT_SCOPE_CHECK_BEFORE_SEND = "EXTRA_EVENT_SCOPE_CHECK_BEFORE_SEND";
    private static final String EXTRA_EVENT_SCOPE_USER_INVITE = "EXTRA_EVENT_SCOPE_USER_INVITE";
    /**
     * Matched in onActivityResult to recognise the file picker result started from onClick.
     */
    private static final int REQUEST_CODE_PICK_FILE = 1;

    /**
     * Set in onAttach only when the host activity implements the interface, and cleared in
     * onDetach; every use checks it for null first.
     */
    private OnCreateMessageListener mCreateMessageListener = null;

    private TextView mCCLabelView;
    private View mBCCGroupView;
    private View mAddAttachmentView;
    private View mAddAttachmentViewEmpty;
    private View mAttachmentsGroupView;
    private TextView mAttachmentsCountView;
    private ScheduleView mAttachmentsView;
    private EditText mSubjectView;
    private EditText mBodyView;
    private TextView mSendView;

    private ContactsCompletionView mRecipientsView;
    private ContactsCompletionView mCCView;
    private ContactsCompletionView mBCCView;
    private View mCancelView;

    private ContactsAdapter mContactsAdapter;
    private AttachmentsAdapter mAttachmentsAdapter;

    private DRAVANIXConfigProfile mConfigProfile;

    /**
     * One scope per kind of request, so that each listener only handles the events of its own
     * calls. eventScopeLoadConfig is the only one not saved and restored, because the profile
     * itself is saved and reloaded on every resume.
     */
    private ClientEventScope eventScopeCheckUser = new ClientEventScope();
    private ClientEventScope eventScopeLoadConfig = new ClientEventScope();
    private ClientEventScope eventScopeCheckBeforeSend = new ClientEventScope();
    private ClientEventScope eventScopeUserInvite = new ClientEventScope();

    /**
     * True shows the bcc row and labels the cc row as cc only; false hides the bcc row and the cc
     * label covers both.
     */
    private boolean mIsBCCGroupExpanded = false;
    /**
     * Local content picked by the user; getAttachment treats adapter positions as forwarded files
     * first, then these items.
     */
    private ArrayList<IContent> mAttachments = new ArrayList<>();
    /**
     * Files passed in as forwarded attachments; they are counted against the size limit and
     * checked for duplicate names like local ones.
     */
    private ArrayList<DRAVANIXFile> mForwardedAttachments = new ArrayList<>();

    /**
     * True only during the synchronous part of sendMail; it disables the inputs and keeps
     * onTokenAdded from starting checks for tokens that performCompletion creates.
     */
    private boolean isSendingMail = false;
    /**
     * True only while onViewCreated adds the contacts from the arguments, so onTokenAdded neither
     * checks them nor offers invites for them.
     */
    private boolean isRestore = false;

    /**
     * Shown while a picked file is turned into content on loadAttachmentThread; onResume and
     * onDestroy dismiss it if the worker could not.
     */
    private ProgressDialog loadAttachmentProgressDialog;
    private Thread loadAttachmentThread;

    /**
     * Any of the lists may be null. Null recipient lists are skipped when the view is built, while
     * a non-null cc or bcc list, even an empty one, opens the bcc group.
     */
    public static CreateMessageFragment getInstance(ArrayList<Contact> recipients,
                                                    ArrayList<Contact> ccRecipients,
                                                    ArrayList<Contact> bccRecipients,
                                                    String subject,
                                                    String body,
                                                    ArrayList<DRAVANIXFile> forwardedAttachments) {
        CreateMessageFragment fragment = new CreateMessageFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SUBJECT, subject);
        bundle.putString(EXTRA_BODY, body);
        bundle.putSerializable(EXTRA_RECIPIENTS, recipients);
        bundle.putSerializable(EXTRA_CC_RECIPIENTS, ccRecipients);
        bundle.putSerializable(EXTRA_BCC_RECIPIENTS, bccRecipients);
        bundle.putBoolean(EXTRA_NEED_SHOW_CANCEL, true);
        bundle.putSerializable(EXTRA_FORWARDED_ATTACHMENTS, forwardedAttachments);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Without arguments, onViewCreated starts with empty fields and no forwarded attachments.
     */
    public static CreateMessageFragment getInstance() {
        CreateMessageFragment fragment = new CreateMessageFragment();
        return fragment;
    }

    /**
     * Receives results of the single-token checks that onTokenAdded starts under
     * eventScopeCheckUser.
     */
    private final ClientEventUserCheckListener mUserCheckListener = new ClientEventUserCheckListener(eventScopeCheckUser) {
        @Override
        public void onUserCheck(ClientEventUserCheck event) {
            handleOnUserChecked(event);
        }

        @Override
        public void onNoInternet(ClientEventNoInternet arg0) {
            onHandleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }
    };

    /**
     * Handles results the same way, but under eventScopeCheckBeforeSend, which lets
     * handleOnUserChecked see that a send is waiting and call sendMail again.
     */
    private final ClientEventUserCheckListener mUserCheckListenerBeforSend = new ClientEventUserCheckListener(eventScopeCheckBeforeSend) {
        @Override
        public void onUserCheck(ClientEventUserCheck event) {
            handleOnUserChecked(event);
        }

        @Override
        public void onNoInternet(ClientEventNoInternet arg0) {
            onHandleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }
    };


    /**
     * The host activity must implement this to receive the message; the cancel and back handlers
     * also cast it to INavigator to go back.
     */
    public interface OnCreateMessageListener extends OnSettingsButtonClickListener {
        void onMessageSend(ArrayList<Contact> mRecipients, ArrayList<Contact> mCCRecipients, ArrayList<Contact> mBCCRecipients, String subject, String body, ArrayList<IContent> mAttachments, ArrayList<DRAVANIXFile> forwardedAttachments);
    }

    /**
     * Stores the loaded profile and re-evaluates the UI, which enables the attachment buttons and,
     * with recipients, the send button. Network failures are ignored, so those stay disabled until
     * a later load succeeds; onResume requests the profile each time.
     */
    private final ClientEventConfigProfileListener mConfigProfileListener = new ClientEventConfigProfileListener(eventScopeLoadConfig) {
        @Override
        public void onConfigProfile(ClientEventConfigProfile event) {
            mConfigProfile = event.getDRAVANIXConfigProfile();
            updateUiEnabled();
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            // ignore
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            // ignore
        }
    };

    /**
     * Reports invite results in an info dialog. On success the invited addresses are removed from
     * the recipient fields.
     */
    private final ClientEventUserInviteListener mUserInviteListener = new ClientEventUserInviteListener(eventScopeUserInvite) {
        @Override
        public void onUsersInviteCompleted(ClientEventUserInviteCompleted _event) {
            String title;
            String message;
            if (_event.isSuccessful()) {
                List<String> successfullyInvitedEmails = _event.getSuccessfullyInvitedEmails();
                String emailsString = StringUtils.formatListAsString(successfullyInvitedEmails);

                title = getResources().getString(R.string.dialog_invite_success_title);
                message = getResources().getString(R.string.dialog_invite_success, emailsString);
                // Invited users cannot get mail yet, so their tokens are taken out of all three
                // fields.
                for(String successfullyInvitedEmail : successfullyInvitedEmails){
                    removeTokenFromRecipients(successfullyInvitedEmail);
                }
            } else {
                title = getResources().getString(R.string.dialog_invite_error_title);
                message = getResources().getString(R.string.dialog_invite_error);
            }
            InfoDialogFragment fragment = new InfoDialogFragment(title, message);
            showDialog(fragment);
        }

        @Override
        public void onUserAlreadyExists(ClientEventUserInviteAlreadyExists _event) {
            String email = _event.getEmail();
            String title = getString(R.string.dialog_invite_already_registered_title);
            String message = getString(R.string.dialog_invite_already_registered, email);
            InfoDialogFragment fragment = new InfoDialogFragment(title, message);
            showDialog(fragment);

        }

        @Override
        public void onNoInternet(ClientEventNoInternet arg0) {
            onHandleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }
    };

    /**
     * Matches each reported address by exact string equality against every token in all three
     * fields, so the same address in several fields, or twice in one, is updated everywhere.
     * refreshTokens then redraws the tokens with their new states. The number of unregistered
     * addresses picks the follow-up: one gets a single invite question, several get a list, and
     * none either resumes a waiting send or just updates the UI.
     */
    private void handleOnUserChecked(ClientEventUserCheck _event) {
        List<String> notExistingUsers = _event.getNotExistingUsers();
        for (String email : notExistingUsers) {
            for (Contact contact : mRecipientsView.getObjects()) {
                if (contact.getEmail().equals(email)) {
                    contact.setState(RegisterState.NOT_REGISTERED);
                }
            }
            for (Contact contact : mCCView.getObjects()) {
                if (contact.getEmail().equals(email)) {
                    contact.setState(RegisterState.NOT_REGISTERED);
                }
            }
            for (Contact contact : mBCCView.getObjects()) {
                if (contact.getEmail().equals(email)) {
                    contact.setState(RegisterState.NOT_REGISTERED);
                }
            }
        }

        List<String> existingUsers = _event.getExistingUsers();
        for (String email : existingUsers) {
            for (Contact contact : mRecipientsView.getObjects()) {
                if (contact.getEmail().equals(email)) {
                    contact.setState(RegisterState.REGISTERED);
                }
            }
            for (Contact contact : mCCView.getObjects()) {
                if (contact.getEmail().equals(email)) {
                    contact.setState(RegisterState.REGISTERED);
                }
            }
            for (Contact contact : mBCCView.getObjects()) {
                if (contact.getEmail().equals(email)) {
                    contact.setState(RegisterState.REGISTERED);
                }
            }
        }

        mRecipientsView.refreshTokens();
        mCCView.refreshTokens();
        mBCCView.refreshTokens();

        // Example: with notExistingUsers of [a@x] only this branch runs and asks about a@x; with
        // [a@x, b@x] the next branch lists both.
        if (notExistingUsers.size() == 1) {
            final String email = notExistingUsers.get(0);
            String title = getString(R.string.create_message_dialog_confirm_invite_title);
            String question = String.format(getResources().getString(R.string.create_message_dialog_confirm_invite), email);
            QuestionDialogFragment fragment = new QuestionDialogFragment(title, question, new OnDialogButtonListener() {
                @Override
                public void onConfirmed() {
                    Intent intent = UserService.getInviteUserIntent(getActivity(), email, eventScopeUserInvite);
                    getActivity().startService(intent);
                    updateUiEnabled();
                }

                @Override
                public void onCancel() {
                    updateUiEnabled();
                }
            });
            showDialog(fragment);
        } else if (notExistingUsers.size() > 1) {
            String title = getString(R.string.create_message_dialog_confirm_multi_invite_title);
            String unformatedQuestion = getResources().getString(R.string.create_message_dialog_confirm_multi_invite);

            // Builds one line per address, for example "- a@x\n- b@x\n", which fills the format
            // slot of the multi-invite question.
            String recipients = "";
            for (String email : notExistingUsers) {
                recipients += "- " + email + "\n";
            }
            String question = String.format(unformatedQuestion, recipients);
            final String[] emails = notExistingUsers.toArray(new String[0]);

            QuestionDialogFragment fragment = new QuestionDialogFragment(title, question, new OnDialogButtonListener() {
                public void onConfirmed() {
                    Intent intent = UserService.getInviteUserIntent(getActivity(), emails, eventScopeUserInvite);
                    getActivity().startService(intent);
                    updateUiEnabled();
                }

                public void onCancel() {
                    updateUiEnabled();
                }
            });
            showDialog(fragment);
        } else {
            // No unregistered address is left, so when this check was started by sendMail the send
            // runs again with the updated states; results of single-token checks only refresh the
            // UI.
            if(eventScopeCheckBeforeSend.equals(_event.getScope())){
                sendMail();
            } else {
                updateUiEnabled();
            }
        }
    }

    /**
     * Keeps the last matching contact in each field, so one call removes at most one token per
     * field.
     */
    private void removeTokenFromRecipients(String _emailToRemove){
        Contact contactToRemove = null;
        for (Contact contact : mRecipientsView.getObjects()) {
            if (contact.getEmail().equals(_emailToRemove)) {
                contactToRemove = contact;
            }
        }
        mRecipientsView.removeObject(contactToRemove);
        contactToRemove = null;
        for (Contact contact : mCCView.getObjects()) {
            if (contact.getEmail().equals(_emailToRemove)) {
                contactToRemove = contact;
            }
        }
        mCCView.removeObject(contactToRemove);
        contactToRemove = null;
        for (Contact contact : mBCCView.getObjects()) {
            if (contact.getEmail().equals(_emailToRemove)) {
                contactToRemove = contact;
            }
        }
        mBCCView.removeObject(contactToRemove);
    }

    /**
     * Shows the no-internet dialog and re-evaluates the UI, so controls disabled for a request
     * that failed can become usable again.
     */
    private void onHandleNoInternet() {
        String title = getResources().getString(R.string.dialog_no_internet_title);
        String message = getResources().getString(R.string.dialog_no_internet);
        InfoDialogFragment fragment = new InfoDialogFragment(title, message);
        showDialog(fragment);

        updateUiEnabled();
    }

    /**
     * A new instance has no arguments, so it opens with an empty message and becomes the only
     * entry on the back stack.
     */
    private void clearMessage() {
        CreateMessageFragment fragment = new CreateMessageFragment();
        getNavigator().clearBackStackAndSetFragment(fragment);
    }

    /**
     * Works in three stages that wait on each other. While any token is unchecked or in check, it
     * starts one batch check under the before-send scope and returns; handleOnUserChecked calls it
     * again later. While any token is known unregistered, it offers to invite them all instead of
     * sending. Only when every token is registered does it validate and pass the message on.
     */
    private void sendMail() {
        isSendingMail = true;
        updateUiEnabled();

        // Turns text typed but not yet tokenized into tokens, so those addresses are classified
        // too. isSendingMail is already true here, so onTokenAdded does not start separate checks
        // for them.
        mRecipientsView.performCompletion();
        mCCView.performCompletion();
        mBCCView.performCompletion();

        String body = mBodyView.getText().toString();
        String subject = mSubjectView.getText().toString();

        ArrayList<String> emailsToCheck = new ArrayList<>();
        List<String> notRegisteredEmails = new ArrayList<>();
        List<Contact> recipientsObjectsList = mRecipientsView.getObjects();
        ArrayList<Contact> registeredRecipients = new ArrayList<>();

        // Each field is sorted into three groups: registered contacts to send to, unchecked or
        // in-check addresses to verify, and the rest, which are treated as unregistered.
        for (Contact contact : recipientsObjectsList) {
            if (contact.getState() == RegisterState.REGISTERED) {
                registeredRecipients.add(contact);
            } else if (contact.getState() == RegisterState.NOT_CHECKED || contact.getState() == RegisterState.IN_CHECK) {
                emailsToCheck.add(contact.getEmail());
            } else {
                notRegisteredEmails.add(contact.getEmail());
            }
        }

        List<Contact> ccRecipientsObjectsList = mCCView.getObjects();
        ArrayList<Contact> ccRecipients = new ArrayList<>();
        for (Contact contact : ccRecipientsObjectsList) {
            if (contact.getState() == RegisterState.REGISTERED) {
                ccRecipients.add(contact);
            } else if (contact.getState() == RegisterState.NOT_CHECKED || contact.getState() == RegisterState.IN_CHECK) {
                emailsToCheck.add(contact.getEmail());
            } else {
                notRegisteredEmails.add(contact.getEmail());
            }
        }

        List<Contact> bccRecipientsObjectsList = mBCCView.getObjects();
        ArrayList<Contact> bccRecipients = new ArrayList<>();
        for (Contact contact : bccRecipientsObjectsList) {
            if (contact.getState() == RegisterState.REGISTERED) {
                bccRecipients.add(contact);
            } else if (contact.getState() == RegisterState.NOT_CHECKED || contact.getState() == RegisterState.IN_CHECK) {
                emailsToCheck.add(contact.getEmail());
            } else {
                notRegisteredEmails.add(contact.getEmail());
            }
        }

        // Checking comes before inviting, so known unregistered addresses are only offered for
        // invite once every other token has a known state.
        if (!emailsToCheck.isEmpty()) {
            Intent intent = UserService.getCheckIfUsersExitIntent(getActivity(), emailsToCheck, eventScopeCheckBeforeSend);
            getActivity().startService(intent);
        } else if (!notRegisteredEmails.isEmpty()) {
            String title = getString(R.string.create_message_dialog_confirm_multi_invite_title);

            String recipients = "";
            for (String email : notRegisteredEmails) {
                recipients += "- " + email + "\n";
            }
            String message = getResources().getString(R.string.create_message_dialog_confirm_multi_invite, recipients);
            final String[] emails = notRegisteredEmails.toArray(new String[0]);

            QuestionDialogFragment fragment = new QuestionDialogFragment(title, message, new OnDialogButtonListener() {
                public void onConfirmed() {
                    // log custom event
                    Answers.getInstance().logInvite(new InviteEvent().putMethod("From Send Mail"));

                    Intent intent = UserService.getInviteUserIntent(getActivity(), emails, eventScopeUserInvite);
                    getActivity().startService(intent);
                    updateUiEnabled();
                }

                public void onCancel() {
                    updateUiEnabled();
                }
            });
            showDialog(fragment);
        } else if (validateMail(registeredRecipients, ccRecipients, bccRecipients, subject, body) && mCreateMessageListener != null) {
            mCreateMessageListener.onMessageSend(registeredRecipients, ccRecipients, bccRecipients, subject, body, mAttachments, mForwardedAttachments);
        } else {
            updateUiEnabled();
        }

        // The flag only covers this synchronous part; the check, invite and dialog handlers that
        // finish later call updateUiEnabled after it is already false again.
        isSendingMail = false;
    }

    /**
     * Fails only when all three registered lists are empty; subject and body are not checked. The
     * extra dialog appears only when the fields still hold tokens, meaning tokens exist but none
     * is a valid recipient. The error mark on the recipients field is set in every failing case
     * and cleared by the shared text watcher on the next edit.
     */
    private boolean validateMail(List<Contact> _recipients, List<Contact> _ccRecipients, List<Contact> _bccRecipients, String _subject, String body) {
        boolean isValid = true;
        if (_recipients.isEmpty() && _ccRecipients.isEmpty() && _bccRecipients.isEmpty()) {
            if (mRecipientsView.getObjects().size() > 0 || mBCCView.getObjects().size() > 0 || mCCView.getObjects().size() > 0) {
                String title = getResources().getString(R.string.create_message_error_no_valid_recipient_title);
                String message = getResources().getString(R.string.create_message_error_no_valid_recipient);
                InfoDialogFragment fragment = new InfoDialogFragment(title, message);
                showDialog(fragment);
            }
            AndroidUtils.setErrorOnTextInput(getActivity(), mRecipientsView, R.string.create_message_error_no_recipient, -1);
            isValid = false;
        }

        return isValid;
    }

    /**
     * A host that does not implement the interface only causes a logged stack trace; the fragment
     * then never hands a message on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCreateMessageListener = (OnCreateMessageListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_message, container, false);
    }

    /**
     * Looks up the views, wires the listeners, then fills the fields from the arguments on first
     * creation or from the saved bundle after recreation, before it applies the bcc state and
     * binds the attachment adapter.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // cancel button
        mCancelView = getView().findViewById(R.id.create_message_cancel);
        mSendView = (TextView) getView().findViewById(R.id.create_message_send);

        // main recipients
        mRecipientsView = (ContactsCompletionView) getView().findViewById(R.id.create_message_recipients);

        // cc group
        mCCLabelView = (TextView) getView().findViewById(R.id.create_message_cc_label);
        mCCView = (ContactsCompletionView) getView().findViewById(R.id.create_message_cc_recipients);

        // bcc group
        mBCCGroupView = getView().findViewById(R.id.create_message_bcc_group);
        mBCCView = (ContactsCompletionView) getView().findViewById(R.id.create_message_bcc_recipients);

        // subject
        mSubjectView = (EditText) getView().findViewById(R.id.create_message_subject);

        // attachment buttons
        mAddAttachmentViewEmpty = getView().findViewById(R.id.create_message_add_attachment_empty);
        mAddAttachmentView = getView().findViewById(R.id.create_message_add_attachment);
        mAttachmentsGroupView = getView().findViewById(R.id.create_message_attachments_group);
        mAttachmentsCountView = (TextView) getView().findViewById(R.id.create_message_attachments_count);
        mAttachmentsView = (ScheduleView) getView().findViewById(R.id.create_message_attachments);

        mBodyView = (EditText) getView().findViewById(R.id.create_message_body);

        // Keeps the subject on one line by removing every newline, for example "Hi\nthere" becomes
        // "Hithere". setText calls this watcher again, but the second pass finds no newline and
        // stops; the cursor is then moved to the end.
        TextWatcher subjectWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String currentSubject = editable.toString();
                if(currentSubject.contains("\n")){
                    String newSubject = currentSubject.replace("\n", "");
                    mSubjectView.setText(newSubject);
                    mSubjectView.setSelection(newSubject.length());
                }
            }
        };
        mSubjectView.addTextChangedListener(subjectWatcher);

        // listen to focus changes
        mBCCView.setOnFocusChangeListener(this);
        mCCView.setOnFocusChangeListener(this);

        // set click listener
        mCancelView.setOnClickListener(this);
        mSendView.setOnClickListener(this);
        mAddAttachmentView.setOnClickListener(this);
        mAddAttachmentViewEmpty.setOnClickListener(this);
        mAttachmentsView.setOnItemClickListener(this);

        // listen to updates
        mRecipientsView.setTokenListener(this);
        mCCView.setTokenListener(this);
        mBCCView.setTokenListener(this);

        // Shared by all three recipient fields: any edit clears the no-recipient error set by
        // validateMail and recomputes whether sending is possible.
        TextWatcher textWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                mRecipientsView.setError(null);
                updateUiEnabled();
            }
        };
        mRecipientsView.addTextChangedListener(textWatcher);
        mCCView.addTextChangedListener(textWatcher);
        mBCCView.addTextChangedListener(textWatcher);

        // set up validation
        AndroidUtils.setErrorTextWatcherOnTextView(mSubjectView);

        // No saved bundle means first creation, so the arguments are the source; otherwise the
        // saved bundle wins and the arguments are not read again.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();

            if (bundle != null) {
                // Set before the tokens are added so that onTokenAdded skips checks and invite
                // dialogs for them, and reset once all are in.
                isRestore = true;

                String subject = bundle.getString(EXTRA_SUBJECT);
                String body = bundle.getString(EXTRA_BODY);

                List<Contact> recipients = (ArrayList) bundle.getSerializable(EXTRA_RECIPIENTS);
                List<Contact> ccRecipients = (ArrayList) bundle.getSerializable(EXTRA_CC_RECIPIENTS);
                List<Contact> bccRecipients = (ArrayList) bundle.getSerializable(EXTRA_BCC_RECIPIENTS);

                mSubjectView.setText(subject);
                mBodyView.setText(body);

                if (recipients != null) {
                    for (Contact contact : recipients) {
                        mRecipientsView.addObject(contact, true);
                    }
                    for (Contact contact : mRecipientsView.getObjects()) {
                    }
                }

                if (ccRecipients != null) {
                    mIsBCCGroupExpanded = true;
                    for (Contact contact : ccRecipients) {
                        mCCView.addObject(contact, true);
                    }
                }

                if (bccRecipients != null) {
                    mIsBCCGroupExpanded = true;
                    for (Contact contact : bccRecipients) {
                        mBCCView.addObject(contact, true);
                    }
                }

                // A missing list becomes empty so that getAttachment, getTotalAttachmentSize and
                // the adapter can always iterate it.
                ArrayList<DRAVANIXFile> forwardedAttachmentsArgument = (ArrayList<DRAVANIXFile>) bundle.getSerializable(EXTRA_FORWARDED_ATTACHMENTS);
                if (forwardedAttachmentsArgument == null) {
                    forwardedAttachmentsArgument = new ArrayList<DRAVANIXFile>();
                }
                mForwardedAttachments = forwardedAttachmentsArgument;
                isRestore = false;
            }
        } else {
            // Replaces the scopes created by the field initializers with the ones used before
            // recreation; onResume then binds them to the listeners.
            eventScopeCheckUser = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_CHECK_USER);
            eventScopeCheckBeforeSend = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_CHECK_BEFORE_SEND);
            eventScopeUserInvite = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_USER_INVITE);

            mIsBCCGroupExpanded = savedInstanceState.getBoolean(STATE_BCC_EXPANDED);
            mAttachments = (ArrayList<IContent>) savedInstanceState.getSerializable(STATE_ATTACHMENTS);
            mForwardedAttachments = (ArrayList<DRAVANIXFile>) savedInstanceState.getSerializable(STATE_FORWARDED_ATTACHMENTS);

            // Restoring the profile lets attachments and sending be enabled before the new load
            // request started in onResume returns.
            mConfigProfile = (DRAVANIXConfigProfile) savedInstanceState.getSerializable(STATE_CONFIG_PROFILE);
        }

        // Applies the expansion from the arguments or the saved state to the label and the bcc
        // row.
        if (mIsBCCGroupExpanded) {
            mCCLabelView.setText(R.string.create_message_cc);
            mBCCGroupView.setVisibility(View.VISIBLE);
        } else {
            mCCLabelView.setText(R.string.create_message_cc_bcc);
            mBCCGroupView.setVisibility(View.GONE);
        }

        // Both lists are handed to one adapter, and getAttachment relies on its position order of
        // forwarded files first.
        mAttachmentsAdapter = new AttachmentsAdapter(getActivity());
        mAttachmentsAdapter.setOnItemActionClickListener(this);
        mAttachmentsAdapter.setItems(mAttachments, mForwardedAttachments);
        mAttachmentsView.setAdapter(mAttachmentsAdapter);

        setAttachmentText();
    }

    /**
     * The device contacts are read on every start and their adapter is released in onStop, so
     * suggestions are fresh after returning to the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateContactsList();
    }

    /**
     * setScope is called before registering because after recreation the restored scope objects
     * differ from those the listeners were built with.
     */
    @Override
    public void onResume() {
        super.onResume();

        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();

        mUserCheckListener.setScope(eventScopeCheckUser);
        mUserCheckListenerBeforSend.setScope(eventScopeCheckBeforeSend);
        mUserInviteListener.setScope(eventScopeUserInvite);

        publisher.registerListener(mUserCheckListener);
        publisher.registerListener(mUserInviteListener);
        publisher.registerListener(mUserCheckListenerBeforSend);
        publisher.registerListener(mConfigProfileListener);

        // publish previous events so we do not miss events after service calls
        publisher.publishMissedEvents(eventScopeCheckUser);
        publisher.publishMissedEvents(eventScopeCheckBeforeSend);
        publisher.publishMissedEvents(eventScopeUserInvite);

        // Asks for the profile on every resume; the listener replaces any restored one when the
        // result arrives.
        requestConfigProfile();
        updateUiEnabled();

        // The worker thread skips its own dismiss when the fragment was not added at that moment,
        // so a finished thread with a dialog still shown is cleaned up here.
        if (this.loadAttachmentThread != null && !this.loadAttachmentThread.isAlive() && this.loadAttachmentProgressDialog != null) {
            this.loadAttachmentProgressDialog.dismiss();
        }

        // Paired with the call in onPause that passes false, so the window input mode only applies
        // while this screen is in front.
        adjustWindowSoftInputModeFlagsForThisFragment(true);
    }

    /**
     * Saves the lists and the profile with their scopes, so work started before recreation can
     * still be matched and shown after it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_BCC_EXPANDED, mIsBCCGroupExpanded);
        outState.putSerializable(STATE_ATTACHMENTS, mAttachments);
        outState.putSerializable(STATE_FORWARDED_ATTACHMENTS, mForwardedAttachments);
        outState.putSerializable(STATE_CONFIG_PROFILE, mConfigProfile);

        outState.putSerializable(EXTRA_EVENT_SCOPE_CHECK_USER, eventScopeCheckUser);
        outState.putSerializable(EXTRA_EVENT_SCOPE_CHECK_BEFORE_SEND, eventScopeCheckBeforeSend);
        outState.putSerializable(EXTRA_EVENT_SCOPE_USER_INVITE, eventScopeUserInvite);
    }

    /**
     * Unregisters the same four listeners that onResume registers; events that arrive in between
     * are caught up with publishMissedEvents on the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        publisher.unregisterListener(mConfigProfileListener);
        publisher.unregisterListener(mUserCheckListener);
        publisher.unregisterListener(mUserInviteListener);
        publisher.unregisterListener(mUserCheckListenerBeforSend);

        adjustWindowSoftInputModeFlagsForThisFragment(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseCurrentContactsAdapter();
    }

    @Override
    public void onDestroy() {
        if (loadAttachmentProgressDialog != null && loadAttachmentProgressDialog.isShowing()) {
            loadAttachmentProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mCreateMessageListener = null;
        super.onDetach();
    }

    /**
     * Queries email rows from the device contacts, skips empty addresses, and sorts display names
     * that contain no '@' before those that do, then by name and address case-insensitively. For
     * example "Anna" sorts before "bob@x" even though b would otherwise follow. One Contact is
     * built per email row, so a person with two addresses gives two suggestions.
     */
    private void updateContactsList() {
        ContentResolver cr = getActivity().getContentResolver();

        // columns to read from the result
        String[] projection = new String[]{
                ContactsContract.Data._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Email.DATA
        };

        // create our own query, because we want custom sorting
        Cursor cursor = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''",
                null,

                // names in front amails in end, everything sorted alphabetically
                String.format("CASE WHEN %s NOT LIKE '%%@%%' THEN 1 ELSE 2 END", ContactsContract.Contacts.DISPLAY_NAME) +
                        ", " + ContactsContract.Contacts.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE");

        List<Contact> contacts = new ArrayList<>();
        while (cursor.moveToNext()) {
            String columnName = ContactsContract.Contacts.DISPLAY_NAME;
            int columnIndex = cursor.getColumnIndex(columnName);
            String name = cursor.getString(columnIndex);

            columnName = ContactsContract.Contacts.PHOTO_THUMBNAIL_URI;
            columnIndex = cursor.getColumnIndex(columnName);
            String thumbnailUri = cursor.getString(columnIndex);

            columnName = ContactsContract.CommonDataKinds.Email.DATA;
            columnIndex = cursor.getColumnIndex(columnName);
            String email = cursor.getString(columnIndex);

            Contact contact = new Contact(name, thumbnailUri, email);
            contacts.add(contact);
        }
        cursor.close();
        // The previous adapter is released first so that it stops listening for user-check events
        // before a new one takes its place.
        releaseCurrentContactsAdapter();
        mContactsAdapter = new ContactsAdapter(getActivity(), contacts);
        mRecipientsView.setAdapter(mContactsAdapter);
        mCCView.setAdapter(mContactsAdapter);
        mBCCView.setAdapter(mContactsAdapter);
    }

    /**
     * Stops the adapter's check listening and detaches it from all three fields; the field still
     * points to the old adapter until updateContactsList replaces it.
     */
    private void releaseCurrentContactsAdapter() {
        if (mContactsAdapter != null) {
            mContactsAdapter.stopListeningToUserCheckEvents();
            mRecipientsView.setAdapter(null);
            mCCView.setAdapter(null);
            mBCCView.setAdapter(null);
        }
    }

    /**
     * Dispatches on view id; the delete case also receives clicks from attachment rows because the
     * adapter uses this fragment as its item action listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving asks for confirmation first, and the back step runs only if the host is
            // still attached.
            case R.id.create_message_cancel:
                String cancelWarningTitle = getString(R.string.create_message_dialog_cancel_title);
                String cancelWarningMessage = getResources().getString(R.string.create_message_dialog_cancel);
                ConfirmationDialogFragment cancelWarningDialog = new ConfirmationDialogFragment(cancelWarningTitle, cancelWarningMessage, new OnDialogButtonListener() {
                    @Override
                    public void onConfirmed() {
                        if (mCreateMessageListener != null) {
                            ((INavigator) mCreateMessageListener).pressBack();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                showDialog(cancelWarningDialog);
                break;
            case R.id.create_message_send:
                sendMail();
                break;
            case R.id.create_message_add_attachment_empty:
            case R.id.create_message_add_attachment:
                // Opens a chooser for any openable content; when no app can handle it, an info
                // dialog is shown instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_PICK_FILE);
                } catch (Exception ex) {
                    // fallback if no file explorer is available
                    String noExplorerFoundTitle = getString(R.string.dialog_no_attachment_explorer_found_title);
                    String noExplorerFoundMessage = getResources().getString(R.string.dialog_no_attachment_explorer_found);
                    InfoDialogFragment noExplorerFoundDialog = new InfoDialogFragment(noExplorerFoundTitle, noExplorerFoundMessage);
                    showDialog(noExplorerFoundDialog);
                }
                break;
            case R.id.item_attachment_delete:
                // The row position is mapped to the forwarded or the local list by getAttachment.
                int position = mAttachmentsView.getPositionForView(v);
                Object file = getAttachment(position);
                deleteAttachment(file);
                break;
            default:
                break;
        }
    }

    /**
     * Positions below the forwarded count address forwarded files, the rest address local content.
     * Example: with 2 forwarded and 3 local items, position 3 gives local index 1.
     */
    private Object getAttachment(int position) {
        Object attachment;
        if (position < mForwardedAttachments.size()) {
            attachment = mForwardedAttachments.get(position);
        } else {
            int attachmentIndex = position - mForwardedAttachments.size();
            attachment = mAttachments.get(attachmentIndex);
        }
        return attachment;
    }

    /**
     * Either cc or bcc gaining focus opens the bcc group. It is closed only when neither has focus
     * and the bcc field holds no text and no tokens; cc content does not keep it open.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.create_message_cc_recipients:
            case R.id.create_message_bcc_recipients:
                if (mBCCView.hasFocus() || mCCView.hasFocus()) {
                    mBCCGroupView.setVisibility(View.VISIBLE);
                    mCCLabelView.setText(R.string.create_message_cc);

                    mIsBCCGroupExpanded = true;
                } else if (mBCCView.getText().length() <= 0 && (mBCCView.getObjects() == null || mBCCView.getObjects().size() <= 0)) {
                    mBCCGroupView.setVisibility(View.GONE);
                    mCCLabelView.setText(R.string.create_message_cc_bcc);
                    mIsBCCGroupExpanded = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only local content opens; forwarded files are not handled here.
     */
    @Override
    public void onItemClick(ScheduleView view, int position, long id) {
        final Object file = this.getAttachment(position);

        if (file instanceof AndroidContent) {
            Activity activity = this.getActivity();
            AndroidContent content = (AndroidContent) file;
            Uri uri = content.getUri();

            // build mime type by splitting the name after every '.'
            // we assume that the last element should be the file extension
            String[] extensionSplit = content.getName().toLowerCase().split("\\.");
            // Uses the last dot-separated part of the lowercased name, for example
            // "Report.Final.PDF" gives "pdf"; a name without a dot is looked up as a whole.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionSplit[extensionSplit.length - 1]);

            Intent relayedIntent = UriRelayProvider.buildRelayedIntent(activity, uri, mimeType);

            try {
                this.startActivity(relayedIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "There is no app installed to open the content: " + uri);
            }
        }
    }

    /**
     * A successful pick shows a progress dialog and builds the content on a worker thread; a
     * cancelled pick does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    this.loadAttachmentProgressDialog = new ProgressDialog(getActivity());
                    this.loadAttachmentProgressDialog.setTitle(R.string.create_message_attachment_loading_title);
                    this.loadAttachmentProgressDialog.setMessage(this.getString(R.string.create_message_attachment_loading_message));
                    this.loadAttachmentProgressDialog.setCanceledOnTouchOutside(false);
                    this.loadAttachmentProgressDialog.show();

                    // Builds the content off the UI thread and posts the result back. isAdded is
                    // checked again inside the posted task because the fragment may leave its
                    // activity between posting and running. A content that cannot be opened is
                    // only logged, and the dialog is still dismissed.
                    this.loadAttachmentThread = new Thread(new Runnable() {
                        public void run() {
                            Uri uri = data.getData();
                            try {
                                final IContent content = new AndroidContent(uri);
                                final Activity contentActivity = CreateMessageFragment.this.getActivity();
                                if (CreateMessageFragment.this.isAdded() && contentActivity != null) {
                                    contentActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (CreateMessageFragment.this.isAdded()) {
                                                CreateMessageFragment.this.addAttachment(content);
                                            }
                                        }
                                    });
                                }
                            } catch (FileNotFoundException e) {
                                Log.i(TAG, "Content could not be initialized successfully: " + uri.toString());
                            }

                            final Activity dismissActivity = CreateMessageFragment.this.getActivity();
                            if (CreateMessageFragment.this.isAdded() && dismissActivity != null) {
                                dismissActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        CreateMessageFragment.this.loadAttachmentProgressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });

                    this.loadAttachmentThread.start();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sums the length of local content and the transfer length of forwarded files; addAttachment
     * compares this total plus the new file with the profile limit.
     */
    private long getTotalAttachmentSize() {
        long acc = 0;
        for (IContent attachment : mAttachments) {
            acc += attachment.length();
        }
        for (DRAVANIXFile forwardedAttachment : mForwardedAttachments) {
            acc += forwardedAttachment.getTransferLength();
        }
        return acc;
    }

    private void requestConfigProfile() {
        Activity activity = this.getActivity();

        Intent intent = ConfigProfileService.getLoadConfigProfileIntent(activity, eventScopeLoadConfig, false);
        activity.startService(intent);
    }

    /**
     * Runs in this order: duplicate name in either list by exact, case-sensitive match, then the
     * size limit, then the zero-length rule; the first failing rule shows its dialog and stops.
     * The assertion requires a loaded profile, which the attachment buttons already need to be
     * enabled. Example: limit 10 MB, 8 MB attached, new 3 MB gives 11 MB, which is rejected;
     * exactly 10 MB is accepted because the comparison is strict.
     */
    private void addAttachment(IContent file) {
        Assert.notNull(mConfigProfile, "Config Profile is null, can't check attachment size");

        String fileName = file.getName();
        for (IContent attachment : mAttachments) {
            if (attachment.getName().equals(fileName)) {
                String title = this.getString(R.string.create_message_attachment_already_attached_title);
                String message = this.getString(R.string.create_message_attachment_already_attached, fileName);
                InfoDialogFragment info = new InfoDialogFragment(title, message);
                this.showDialog(info);
                return;
            }
        }
        for (DRAVANIXFile forwardedAttachment : mForwardedAttachments) {
            if (forwardedAttachment.getName().equals(fileName)) {
                String title = this.getString(R.string.create_message_attachment_already_attached_title);
                String message = this.getString(R.string.create_message_attachment_already_attached, fileName);
                InfoDialogFragment info = new InfoDialogFragment(title, message);
                this.showDialog(info);
                return;
            }
        }
        long maxMailAttachmentsSizeInBytes = mConfigProfile.getMaxMailAttachmentsSizeInBytes();
        if (this.getTotalAttachmentSize() + file.length() > maxMailAttachmentsSizeInBytes) {
            String maxSizeFormatted = NumberUtils.getHumanReadableByteCount(maxMailAttachmentsSizeInBytes, 0, false);
            String title = getResources().getString(R.string.create_message_attachment_size_error_title);
            String message = getResources().getString(R.string.create_message_attachment_size_error, maxSizeFormatted);
            InfoDialogFragment info = new InfoDialogFragment(title, message);
            this.showDialog(info);
            return;
        }

        // A zero-length file passes the size check, so it is rejected separately here.
        if (file.length() == 0) {
            String title = getResources().getString(R.string.create_message_attachment_size_empty_error_title);
            String message = getResources().getString(R.string.create_message_attachment_size_empty_error);
            InfoDialogFragment info = new InfoDialogFragment(title, message);
            this.showDialog(info);
            return;
        }

        mAttachments.add(file);
        // Called from a task that already runs on the UI thread, so runOnUiThread runs the refresh
        // right away.
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mAttachmentsAdapter.notifyDataSetChanged();
                setAttachmentText();
            }
        });
    }

    /**
     * Shows the attachment group when the adapter holds any item and the empty-state add button
     * when it holds none, and writes the count into the pattern text.
     */
    private void setAttachmentText() {
        int attachmentCount = this.mAttachmentsAdapter.getCount();

        if (attachmentCount > 0) {
            this.mAttachmentsGroupView.setVisibility(View.VISIBLE);
            this.mAddAttachmentViewEmpty.setVisibility(View.GONE);
        } else {
            this.mAttachmentsGroupView.setVisibility(View.GONE);
            this.mAddAttachmentViewEmpty.setVisibility(View.VISIBLE);
        }

        String attachmentsCount = this.getString(R.string.create_message_attachments_pattern, attachmentCount);
        this.mAttachmentsCountView.setText(attachmentsCount);
    }

    /**
     * Removes the object from both lists; remove uses equals and only the list that holds it
     * changes.
     */
    private void deleteAttachment(Object file) {
        this.mAttachments.remove(file);
        this.mForwardedAttachments.remove(file);
        this.mAttachmentsAdapter.notifyDataSetChanged();
        this.setAttachmentText();
    }

    /**
     * New tokens from typing or picking are checked right away when their state is unknown, or
     * offered an invite when already known to be unregistered. Tokens added during a send or
     * during argument restore are skipped.
     */
    @Override
    public void onTokenAdded(Object obj) {
        if (!isSendingMail && !isRestore) {
            final Contact contact = (Contact) obj;
            final String email = contact.getEmail();

            ArrayList<String> emails = new ArrayList<>();
            emails.add(email);

            if (contact.getState() == RegisterState.NOT_CHECKED || contact.getState() == RegisterState.IN_CHECK) {
                Intent checkUsersIntent = UserService.getCheckIfUsersExitIntent(getActivity(), emails, eventScopeCheckUser);
                getActivity().startService(checkUsersIntent);
            } else if (contact.getState() == RegisterState.NOT_REGISTERED) {
                String title = getString(R.string.create_message_dialog_confirm_invite_title);
                String question = String.format(getResources().getString(R.string.create_message_dialog_confirm_invite), email);
                QuestionDialogFragment fragment = new QuestionDialogFragment(title, question, new OnDialogButtonListener() {
                    @Override
                    public void onConfirmed() {
                        Intent intent = UserService.getInviteUserIntent(getActivity(), email, eventScopeUserInvite);
                        getActivity().startService(intent);
                    }

                    @Override
                    public void onCancel() {
                        //ignore
                    }
                });
                showDialog(fragment);
            }
        }
    }

    @Override
    public void onTokenRemoved(Object obj) {

    }

    /**
     * Any token change may add or remove the last recipient, so the send button state is
     * recomputed.
     */
    @Override
    public void onTokenChanged() {
        updateUiEnabled();
    }

    // set ui enabled
    private void updateUiEnabled() {
        // Sending needs a loaded profile, no send in progress, no leftover text outside tokens in
        // any field, and at least one token. Example: one token in cc with "abc" still typed in
        // bcc keeps send disabled until that text becomes a token.
        boolean noUntokenizedTextInRecipientViews = mRecipientsView.onlyContainsTokenizedInput() && mCCView.onlyContainsTokenizedInput() && mBCCView.onlyContainsTokenizedInput();
        boolean hasRecipient = !mRecipientsView.getObjects().isEmpty() || !mCCView.getObjects().isEmpty() || !mBCCView.getObjects().isEmpty();

        mRecipientsView.setEnabled(!isSendingMail);
        mBCCView.setEnabled(!isSendingMail);
        mCCView.setEnabled(!isSendingMail);
        mSubjectView.setEnabled(!isSendingMail);
        mBodyView.setEnabled(!isSendingMail);
        mAddAttachmentView.setEnabled(mConfigProfile != null && !isSendingMail);
        mAddAttachmentViewEmpty.setEnabled(mConfigProfile != null && !isSendingMail);

        // The same flags gate the attachment buttons, except that those do not need recipients or
        // fully tokenized fields.
        boolean sendButtonEnabled = mConfigProfile != null && !isSendingMail && noUntokenizedTextInRecipientViews && hasRecipient;
        mSendView.setEnabled(sendButtonEnabled);

        if (sendButtonEnabled) {
            mSendView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            mSendView.setTextColor(getResources().getColor(R.color.registration_button_next_text_disabled));
        }
    }

    /**
     * Returning false lets the navigator handle back as usual. With more than one entry on the
     * stack, a message with any text or tokens asks for confirmation first, while an empty one
     * returns false. On the last entry the app is moved to the background and the event counts as
     * handled.
     */
    @Override
    public boolean onBackClicked() {
        boolean handled = true;

        String title = this.getString(R.string.create_message_dialog_cancel_title);
        String message = getResources().getString(R.string.create_message_dialog_cancel);
        INavigator navigator = this.getNavigator();

        if (navigator.getBackStackSize() > 1) {
            if (mRecipientsView.length() > 0 || mCCView.length() > 0 || mBCCView.length() > 0 || mSubjectView.length() > 0 || mBodyView.length() > 0) {
                ConfirmationDialogFragment dialog = new ConfirmationDialogFragment(title, message, new OnDialogButtonListener() {
                    public void onConfirmed() {
                        if (mCreateMessageListener != null) {
                            ((INavigator) mCreateMessageListener).pressBack();
                        }
                    }

                    public void onCancel() {
                    }
                });

                this.showDialog(dialog);
            } else {
                handled = false;
            }
        } else {
            // there is nothing left on the stack, so move the application to background
            this.getNavigator().moveApplicationToBackground();
        }

        return handled;
    }
}
