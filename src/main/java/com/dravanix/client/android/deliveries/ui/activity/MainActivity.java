/*
 * Runs the app's whole UI in one activity, with two containers: main_content holds the screens and
 * their back stack, and main_lock holds the authorization overlay drawn above them. Fragments
 * report user actions through the listener and INavigator methods. The activity turns those into
 * screen changes: it builds quoted reply and forward drafts, and it hands loaded mails to
 * setNextFragment. Deep-link intents are parsed by handleDeepLink, which sets a flag. That flag
 * skips the login check in onResume and makes back on the last screen finish the activity. A
 * stored user and a first-start preference decide whether onResume resets to the dashboard or
 * shows registration once.
 */
package com.dravanix.client.android.deliveries.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.base.BaseActivity;
import com.dravanix.client.android.deliveries.ui.fragment.AuthorizationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.ChangePasswordFragment;
import com.dravanix.client.android.deliveries.ui.fragment.CreateMessageFragment;
import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.deliveries.ui.fragment.SendMessageFragment;
import com.dravanix.client.android.deliveries.ui.fragment.SettingsFragment;
import com.dravanix.client.android.deliveries.ui.fragment.ViewMessageFragment;
import com.dravanix.client.android.deliveries.ui.fragment.WebViewFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationEnterRequiredInformationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationVerifyingEmailFragment;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.model.Contact;
import com.dravanix.client.android.sdk.service.DownloadService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.android.sdk.utils.FileUtils;
import com.dravanix.client.android.sdk.utils.StringUtils;
import com.dravanix.client.model.info.IMailInfo;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragments call back into this activity through the implemented interfaces, so every screen
 * change passes through the container helpers near the end.
 */
@SuppressWarnings("PMD")
public class MainActivity extends BaseActivity implements INavigator, AuthorizationFragment.OnAuthorizationListener, CreateMessageFragment.OnCreateMessageListener, ViewMessageFragment.OnViewMessageListener, SettingsFragment.OnSettingsListener, SendMessageFragment.OnSendMessageListener {

    /**
     * Target ids passed to AuthorizationFragment and handed back through onMailLoaded;
     * setNextFragment has cases for 0 to 4, and any other value, NEXT_FRAGMENT_CONFIRM included,
     * reaches its throwing default.
     */
    public static final int NEXT_FRAGMENT_DASHBOARD = 0;
    public static final int NEXT_FRAGMENT_VIEW = 1;
    public static final int NEXT_FRAGMENT_REPLY = 2;
    public static final int NEXT_FRAGMENT_FORWARD = 3;
    public static final int NEXT_FRAGMENT_DELETE = 4;
    public static final int NEXT_FRAGMENT_CONFIRM = 5;
    private static final String TAG = AndroidClientContext.getTag(MainActivity.class);

    /**
     * Read with a default of true, so a fresh install counts as a first start until onResume
     * writes false.
     */
    private static final String PREF_FIRST_START = "PREF_FIRST_START_Boolean";

    /**
     * Bundle key for the known user; onSaveInstanceState writes it and onCreate reads it back on
     * recreation.
     */
    private static final String STATE_USER = "STATE_USER";

    private final IAndroidClientContext clientContext = AndroidClientContext.getInstance();
    /**
     * Last known user, set on login, cleared on logout and restored from saved state;
     * onUserAuthorized compares its email with the context's current user.
     */
    private DRAVANIXUser user;

    /**
     * True while the current visible session began from a deep link. It skips the login check in
     * onResume, changes what back does on the last screen, and is cleared in onPause; coming back
     * with a result (e.g. from a file picker) restores it.
     */
    private boolean isActivityStartedWithDeepLink = false;
    /**
     * Snapshot taken in onPause so onActivityResult can restore the deep-link flag.
     */
    private boolean wasStartedWithDeepLinkBeforePause = false;


    /**
     * The new intent replaces the flag outright, so a non-deep-link intent sets it to false;
     * onResume then runs the login check for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // handle deeplinks
        isActivityStartedWithDeepLink = handleDeepLink(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The launch intent is parsed only on a fresh start; on recreation the fragment manager
        // restores the screens, only the user is read back, and the flag stays false.
        if (savedInstanceState == null) {
            // create main activity
            Intent intent = getIntent();

            // handle deeplinks
            isActivityStartedWithDeepLink = handleDeepLink(intent);
        } else {
            // May yield null if the context had no user when state was saved.
            user = (DRAVANIXUser) savedInstanceState.getSerializable(STATE_USER);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = AndroidClientContext.getInstance().getSharedPreferences();
        // A missing key counts as a first start.
        boolean isFirstStart = prefs.getBoolean(PREF_FIRST_START, true);

        // The first-start branch wins even for a deep link, and in that case the login check is
        // skipped for this resume.
        if (isFirstStart) {
            /// show only once the registration and edit profile fragments
            showFragmentInContainer(new RegistrationEnterRequiredInformationFragment());
            // commit writes synchronously, so later resumes take the other branches.
            prefs.edit().putBoolean(PREF_FIRST_START, false).commit();
        } else if(!isActivityStartedWithDeepLink){
            // Check for login and show the login screen if necessary
            checkForLoginAndShowAuthorization();
        }
    }

    /**
     * If no user is known yet, the context's user is stored instead, which may itself be null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(user == null){
            user = AndroidClientContext.getInstance().getUser();
        }
        outState.putSerializable(STATE_USER, user);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that coming back later runs the normal login check, unless a new deep-link
        // intent sets it again or an activity started for a result returns.
        wasStartedWithDeepLinkBeforePause = isActivityStartedWithDeepLink;
        isActivityStartedWithDeepLink = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is restored for every request code and result, including a cancelled one.
        super.onActivityResult(requestCode, resultCode, data);
        // Back from an activity this session started (before onResume): the session goes on.
        isActivityStartedWithDeepLink = wasStartedWithDeepLinkBeforePause;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /* ************************************* */
    /* SettingsListener */
    /* ************************************* */
    @Override
    public void onSettingsClick() {
        // Show Settings View
        SettingsFragment fragment = new SettingsFragment();

        // Pushed onto the back stack, so back returns to the previous screen.
        setFragmentInContainer(fragment);
    }

    /* ************************************* */
    /* AuthorizationListener */
    /* ************************************* */
    @Override
    public void onUnlocked() {
        // Only the overlay is removed; the content screen beneath stays as it was.
        hideAuthorizationView();
    }

    @Override
    public void onLogin() {
        // Stored so later onUserAuthorized calls treat this account as the known one and do not
        // reset to the dashboard.
        user = AndroidClientContext.getInstance().getUser();

    }

    /**
     * Handle navigation between different views (previous and next screen)
     * depending on the nextFragment identifier, a different fragment will be
     * shown
     * <p>
     * This method should be used as triggered event by different mainactivity
     * observers (i.e.: when a fileset is selected to view, onViewMessage method)
     *
     * @param nextFragment Id of the fragment to be set on the screen
     */
    private void setNextFragment(int nextFragment, IMailInfo mail) {

        switch (nextFragment) {
            case NEXT_FRAGMENT_DASHBOARD:
                // go to dashboard
                onDashboard();
                break;

            case NEXT_FRAGMENT_VIEW:
                // The viewed message becomes the only back-stack entry, so back from it follows
                // pressBack's last-screen rule.
                BaseFragment nextFragmentView = ViewMessageFragment.getInstance(mail, false);

                clearBackStackAndSetFragment(nextFragmentView);


                break;

            case NEXT_FRAGMENT_REPLY:

                onMessageReply(mail);

                break;

            case NEXT_FRAGMENT_FORWARD:

                onMessageForward(mail);

                break;

            case NEXT_FRAGMENT_DELETE:
                // Same fragment as for viewing, but the second argument is true only for the
                // delete id; here it is pushed on top of the current stack.
                BaseFragment nextFragmentDelete = ViewMessageFragment.getInstance(mail, true);

                setFragmentInContainer(nextFragmentDelete);
                break;

            default:
                throw new RuntimeException("No next fragment was specified");
        }
    }

    /**
     * Decides whether an authorization should reset the screens to the dashboard or leave the
     * current screen in place.
     */
    @Override
    public void onUserAuthorized() {
        //If the currently known user is not the same as the newly logged in one,
        //go to dashboard
        Fragment fragment = getCurrentContentFragment();
        // This local shadows the field; MainActivity.this.user below is the previously known user.
        DRAVANIXUser user = AndroidClientContext.getInstance().getUser();
        // Reset when there is no screen, or when the screen is not registration and the user is
        // unknown or has changed: with known a@x and new b@x the dashboard is shown; with the same
        // email on a message view nothing changes.
        if(fragment == null || (!(fragment instanceof RegistrationFragment)
                && (MainActivity.this.user == null
                    || user == null
                    || !MainActivity.this.user.getEmail().equals(user.getEmail())))){
            clearBackStackAndSetFragment(DashboardFragment.getInstance());
        }
    }

    /* ************************************* */
    /* NewMessageListener */
    /* ************************************* */
    @Override
    public void onMailLoaded(int nextFragment, IMailInfo mail) {
        // The id decides the screen; see setNextFragment.
        setNextFragment(nextFragment, mail);
    }

    /* ************************************* */
    /* CreateMessageListener */
    /* ************************************* */
    @Override
    public void onMessageSend(ArrayList<Contact> toRecipientsArray, ArrayList<Contact> ccRecipientsArray, ArrayList<Contact> bccRecipientsArray, String subject, String body, ArrayList<IContent> attachments, ArrayList<DRAVANIXFile> forwardedAttachments) {
        SendMessageFragment fragment;
        AndroidUtils.hideKeyboard(this);
        // The current deep-link flag is passed along with the draft.
        fragment = SendMessageFragment.getInstance(toRecipientsArray, ccRecipientsArray, bccRecipientsArray, subject, body, attachments, forwardedAttachments, isActivityStartedWithDeepLink);
        setFragmentInContainer(fragment);
    }

    @Override
    public void onMessageForward(IMailInfo mail) {

        // Builds a forward draft with no recipients, a patterned subject and a quoted header
        // holding sender, subject, date and To list above the original body.
        String from = mail.getFrom();
        String body = mail.getBody();
        String subject = mail.getSubject();
        // The sent date is a millisecond value, wrapped so the date formatter can take it.
        java.sql.Date date = new java.sql.Date(mail.getSentDate());
        String sendDate = StringUtils.formatDateTime(date);

        String forwardSubject = getString(R.string.forward_subject_pattern, subject);
        String to = StringUtils.formatListAsString(mail.getToRecipients());
        String cc = StringUtils.formatListAsString(mail.getCcRecipients());

        String originalPart = getString(R.string.forward_body_pattern, from, subject, sendDate, to);

        // The Cc line is added to the header only when there were Cc recipients.
        if (StringUtil.isNotEmpty(cc)) {
            originalPart += getString(R.string.forward_body_pattern_cc, cc);
        }

        originalPart += getString(R.string.forward_body_pattern_body, body);

        body = originalPart;

        // The mail's files are copied into a new list and passed as the forwarded attachments.
        List<DRAVANIXFile> attachments = mail.getAttachments().getFiles();
        // start create new message fragment
        BaseFragment fragment = CreateMessageFragment.getInstance(null, null, null, forwardSubject, body, new ArrayList<DRAVANIXFile>(attachments));
        setFragmentInContainer(fragment);
    }

    @Override
    public void onMessageReply(IMailInfo mail) {
        // Builds a reply addressed only to the original sender, with no attachments and the body
        // quoted under a date, time and sender line.
        String from;
        String subject;
        String body;
        subject = mail.getSubject();
        body = mail.getBody();
        from = mail.getFrom();

        // The sender is looked up in the device contacts so the recipient can show a name and
        // photo.
        Contact contact = getContactInfoByEmail(from);
        ArrayList<Contact> to = new ArrayList<Contact>();
        to.add(contact);

        java.sql.Date date = new java.sql.Date(mail.getSentDate());
        String sendDate = StringUtils.formatDate(date);
        String time = StringUtils.formatTime(date);

        subject = getString(R.string.reply_subject_pattern, subject);

        String originalPart = getString(R.string.reply_body_pattern, sendDate, time, from, body);

        body = originalPart;

        // start create new message fragment
        BaseFragment fragment = CreateMessageFragment.getInstance(to, null, null, subject, body, null);
        setFragmentInContainer(fragment);
    }

    @Override
    public void onMessageReplyAll(IMailInfo mail) {
        // Reply-all recipients: the current user is left out of every list, with exact,
        // case-sensitive string comparison.
        DRAVANIXUser user = AndroidClientContext.getInstance().getUser();
        String from;
        String subject;
        String body;
        subject = mail.getSubject();
        body = mail.getBody();
        from = mail.getFrom();
        Contact fromContact = getContactInfoByEmail(from);
        ArrayList<Contact> toRecipientsArray = new ArrayList<>();
        ArrayList<Contact> ccRecipientsArray = new ArrayList<>();
        ArrayList<Contact> bccRecipientsArray = new ArrayList<>();
        // Sender u, To [u, a], Cc [b] gives To [s, a], Cc [b]; if u sent it with To [a], Bcc [c,
        // u], the result is To [a], Bcc [c].
        if(!user.getEmail().equals(fromContact.getEmail())){
            //add sender (in case the original message was sent by current user add bccRecipients as Bcc:
            toRecipientsArray.add(fromContact);
        } else {
            for (String email: mail.getBccRecipients()) {
                if(!user.getEmail().equals(email)){
                    // The display name keeps the raw string, while the address has all spaces
                    // removed.
                    bccRecipientsArray.add(new Contact(email, null, email.replace(" ", "")));
                }
            }
        }

        //reply all - add all recipients except current user as To:
        for (String email: mail.getToRecipients()) {
            if(!user.getEmail().equals(email)){
                toRecipientsArray.add(new Contact(email, null, email.replace(" ", "")));
            }
        }

        //reply all - add all Cc recipients except current user
        for (String email: mail.getCcRecipients()) {
            if(!user.getEmail().equals(email)){
                ccRecipientsArray.add(new Contact(email, null, email.replace(" ", "")));
            }
        }

        java.sql.Date date = new java.sql.Date(mail.getSentDate());
        // Formatted with the default-locale date and time instances, not the StringUtils helpers
        // used by onMessageReply.
        String sendDate = SimpleDateFormat.getDateInstance().format(date);
        String time = SimpleDateFormat.getTimeInstance().format(date);

        subject = getString(R.string.reply_subject_pattern, subject);

        String originalPart = getString(R.string.reply_body_pattern, sendDate, time, from, body);

        body = originalPart;

        // start create new message fragment
        BaseFragment fragment = CreateMessageFragment.getInstance(toRecipientsArray, ccRecipientsArray, bccRecipientsArray,
                subject, body, null);
        setFragmentInContainer(fragment);
    }


    /* ************************************* */
    /* DashboardListener */
    /* ************************************* */
    @Override
    public void onDashboard() {
        // Pushed on top of the stack without clearing it.
        setFragmentInContainer(DashboardFragment.getInstance());
    }

    @Override
    public int getBackStackSize() {
        FragmentManager fm = getSupportFragmentManager();
        // Counts back-stack entries; each content screen adds one.
        return fm.getBackStackEntryCount();
    }

    /**
     * Returns a contact for an address: the first matching contacts entry with its name and photo,
     * or else the address standing in as the name.
     */
    private Contact getContactInfoByEmail(String emailAddress) {
        ContentResolver cr = getContentResolver();
        Cursor cur;
        String[] projection =
                new String[]{
                        ContactsContract.Data._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                        ContactsContract.CommonDataKinds.Email.DATA};
        // Rows whose display name has no '@' come first, then by name, then by address ignoring
        // case, so a real name is picked over a name that is only an address.
        String sortby = "CASE WHEN "+ContactsContract.Data.DISPLAY_NAME+ " NOT LIKE '%@%' THEN 1 ELSE 2 END, "+ContactsContract.Data.DISPLAY_NAME+ ", "+ ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE";

		/* SEARCH JUST EMAIL ADDRESSES */

        String fliter = ContactsContract.CommonDataKinds.Email.DATA + " == ?";

        // The Email data column must equal the address exactly.
        String[] fliterArgs = new String[]{emailAddress};

        cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, fliter, fliterArgs, sortby);

        Contact contact = null;

        // Only the first row in sort order is used. The contact
        // always carries the searched address, not the stored one.
        if (cur.moveToNext()) {
            String name = cur.getString(cur
                    .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            String photoUri = cur
                    .getString(cur
                            .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            contact = new Contact(name, photoUri, emailAddress);
        }
        cur.close();

        // No match: the address is used as the name and there is no photo.
        if (contact == null) {
            contact = new Contact(emailAddress, null, emailAddress);
        }

        return contact;
    }

    /* ************************************* */
    /* GeneralMethods */
    /* ************************************* */

    @Override
    public void onBackClick() {
        // Going through onBackPressed gives the current fragment the first chance to handle back.
        onBackPressed();
    }

    @Override
    public void onChangePassword() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();

        setFragmentInContainer(fragment);
    }

    @Override
    public void onShowLegalNotice() {
        // Shown from the notice file bundled in the app's assets.
        WebViewFragment fragment = WebViewFragment.getWebViewInstance(this,
                "file:///android_asset/NOTICE.html");

        setFragmentInContainer(fragment);
    }

    @Override
    public void onFinishSending() {
        // After sending, the dashboard becomes the only entry, so back from it leaves the app.
        BaseFragment fragment = DashboardFragment.getInstance();
        clearBackStackAndSetFragment(fragment);
    }

    /**
     * Removes any overlay and makes the verification screen the only entry.
     */
    private void onEmailVerify(String userUUID, String token) {
        hideAuthorizationView();
        clearBackStackAndSetFragment(RegistrationVerifyingEmailFragment.getInstance(userUUID, token));
    }

    /**
     * Returns true only when an action was dispatched. "/p/s/abc" splits to ["", "p", "s", "abc"]
     * (length 4): index 2 is the section and index 3 the uuid. "/p/user/U/verify/T" has length 6,
     * with the user id at 3 and the token at 5.
     */
    public boolean handleDeepLink(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String path = uri.getPath();

                if (!StringUtil.isEmpty(path)) {
                    String[] pathArrray = path.split("/");
                    // /<prefix>/<section>/<filesetUuid>
                    // /<prefix>/<section>/<filesetUuid>/<command>
                    // /<prefix>/user/<userUuid>/<action>/<token>

                    // User Actions first
                    // All actions requires an active session therefore reset views
                    clearBackStackAndSetFragment(null);
                    // Paths with fewer than four segments dispatch nothing and return false,
                    // though the stack was already cleared.
                    if (pathArrray.length > 3) {
                        switch (pathArrray[2]) {
                            case "user":
                                // Only the segment count is checked; the action segment at index 4
                                // is not read.
                                if (pathArrray.length == 6) {
                                    // Verify User
                                    String userUUID = pathArrray[3];
                                    String token = pathArrray[5];

                                    onEmailVerify(userUUID, token);
                                    return true;
                                }

                                break;

                            // Any section other than "user" is taken as a fileset.
                            default:
                                // all actions regarding a fileSet
                                String mailUuid = pathArrray[3];

                                // The uuid is passed to the overlay, which later reports the
                                // loaded mail with the chosen id.
                                if (pathArrray.length == 4) {
                                    // Show detail view
                                    onShowAuthorization(NEXT_FRAGMENT_VIEW, mailUuid);

                                    return true;
                                } else if (pathArrray.length > 4) {
                                    // An unknown command dispatches nothing, so the method returns
                                    // false.
                                    String command = pathArrray[4];
                                    switch (command) {
                                        case "reply":
                                            // reply to a user
                                            onShowAuthorization(NEXT_FRAGMENT_REPLY, mailUuid); // reply
                                            return true;

                                        case "forward":
                                            onShowAuthorization(NEXT_FRAGMENT_FORWARD, mailUuid); // forward
                                            return true;

                                        case "delete":
                                            onShowAuthorization(NEXT_FRAGMENT_DELETE, mailUuid); // delete
                                            return true;
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void checkForLoginAndShowAuthorization() {
        // A user on a registration screen is treated as authorized so registration is not covered
        // by the login overlay.
        if (clientContext.isUserLoggedIn() || getCurrentContentFragment() instanceof RegistrationFragment) {
            onUserAuthorized();
        } else {
            // Not logged in: the overlay targets the dashboard once authorization finishes.
            onShowAuthorization(NEXT_FRAGMENT_DASHBOARD, null);
        }
    }

    private void onShowAuthorization(int nextFragmentId, String mailUuid) {
        // Any existing overlay is removed first, so only one stays in main_lock.
        hideAuthorizationView();
        AuthorizationFragment fragment = AuthorizationFragment.getNewInstance(mailUuid, nextFragmentId);
        FragmentManager fm = getSupportFragmentManager();
        // The overlay is added without a back-stack entry, so back does not remove it.
        fm.beginTransaction().add(R.id.main_lock, fragment).commit();
    }

    @Override
    public void onLogout() {
        // Logout
        clientContext.logoutFromServer();
        // cancel pending and current download tasks
        DownloadService.cancelDownloadNotifications();
        // delete files folder
        FileUtils.cleanFilesFolder(this);

        // forget the known user
        user = null;

        hideAuthorizationView();

        // showFragmentInContainer does not place this instance; it opens a new overlay targeting
        // the dashboard instead.
        BaseFragment fragment = new AuthorizationFragment();
        // clean current backstack
        clearBackStackAndSetFragment(fragment);

        // delete keys on device
        KeyManager.getInstance(this).clearKeys();
    }

    @Override
    public void setFragmentInContainer(BaseFragment fragment) {
        // Every screen change funnels into showFragmentInContainer.
        showFragmentInContainer(fragment);
    }

    @Override
    public void clearBackStackAndSetFragment(BaseFragment fragment) {// clean
        // current
        // backstack
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // A null fragment only clears the stack, as handleDeepLink uses it.
        if (fragment != null) {
            setFragmentInContainer(fragment);
        }
    }

    @Override
    public void hideAuthorizationView() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.main_lock);

        if (fragment != null) {
            // Allowing state loss lets the overlay be removed even after the state is saved.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void showFragmentInContainer(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        // Authorization screens never go into main_content; they always become the overlay with a
        // dashboard target.
        if (fragment instanceof AuthorizationFragment) {
            onShowAuthorization(NEXT_FRAGMENT_DASHBOARD, null);
        } else if (fm.findFragmentById(R.id.main_content) == null) {
            fm.beginTransaction().add(R.id.main_content, fragment).addToBackStack(null).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().replace(R.id.main_content, fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void finishApplication() {
        finish();
    }

    @Override
    public void moveApplicationToBackground() {
        moveTaskToBack(false);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentContentFragment();
        // A fragment returning true from onBackClicked has handled back itself.
        if (fragment == null || !fragment.onBackClicked()) {
            pressBack();
        }
    }

    public BaseFragment getCurrentContentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Null when no screen is shown; anything placed there is assumed to be a BaseFragment.
        return (BaseFragment) fm.findFragmentById(R.id.main_content);
    }

    @Override
    public void pressBack() {
        FragmentManager fm = getSupportFragmentManager();
        // Only the base view left? Then move the application to the background
        if (fm.getBackStackEntryCount() > 1) {
            // not only the base view left
            fm.popBackStack();
        } else if(isActivityStartedWithDeepLink){
            finishApplication();
        } else {
            // move to the background
            moveApplicationToBackground();
        }
    }

    @Override
    public boolean isStartedViaDeepLink() {
        // Lets fragments adapt to a deep-link session; the value is false after onPause unless
        // restored.
        return isActivityStartedWithDeepLink;
    }
}
