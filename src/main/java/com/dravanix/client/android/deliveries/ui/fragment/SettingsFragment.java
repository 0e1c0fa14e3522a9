/*
 * Drives a settings screen: it shows the app version, the plan name and storage usage, runs user
 * invites, controls the remember-password switch and sends feedback by email. Loading is
 * asynchronous: the fragment starts a service with an event scope, and the result comes back as an
 * event on the shared publisher to one of three scoped listeners. Those listeners are registered
 * in onResume and unregistered in onPause, and the scopes survive recreation through the saved
 * instance state. Events published while the screen was paused are replayed on resume. Navigation
 * actions such as logout or password change are handed to the hosting activity through
 * OnSettingsListener.
 */
package com.dravanix.client.android.deliveries.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.dravanix.client.android.deliveries.Config;
import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.listener.OnBackButtonClickListener;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.view.tinting.TintedImageView;
import com.dravanix.client.android.deliveries.utils.NumberUtils;
import com.dravanix.client.android.deliveries.utils.ValidationUtils;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.event.events.base.ClientEventLogin;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventConfigProfile;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventUserStorageInfo;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteAlreadyExists;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteCompleted;
import com.dravanix.client.android.sdk.event.listeners.settings.ClientEventConfigProfileListener;
import com.dravanix.client.android.sdk.event.listeners.settings.ClientEventUserStorageInfoListener;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserInviteListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.ConfigProfileService;
import com.dravanix.client.android.sdk.service.SettingsService;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.android.sdk.utils.AndroidUtils;
import com.dravanix.client.android.sdk.utils.StringUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.model.rest.DRAVANIXStorageInfo;
import com.dravanix.util.StringUtil;

import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Bundle keys for the three event scopes. onSaveInstanceState writes them and onViewCreated
     * reads them back, so a recreated fragment keeps listening to the scopes of requests it
     * already started.
     */
    private static final String STATE_EVENT_SCOPE_USER_INVITE = "STATE_EVENT_SCOPE_USER_INVITE";
    private static final String STATE_EVENT_SCOPE_USER_STORAGE_INFO = "STATE_EVENT_SCOPE_USER_STORAGE_INFO";
    private static final String STATE_EVENT_SCOPE_CONFIG = "STATE_EVENT_SCOPE_CONFIG";

    /**
     * Callbacks the hosting activity must implement. onBackClick comes from the inherited
     * interface and is used by the done button.
     */
    public interface OnSettingsListener extends OnBackButtonClickListener
    {
        void onChangePassword();
        void onLogout();
        void onShowLegalNotice();
    }

    /**
     * Stays null when the activity does not implement OnSettingsListener, and is cleared again in
     * onDetach; every click that uses it checks for null first.
     */
    private OnSettingsListener mSettingsListener = null;

    private View mDoneView;
    private View mLogoutView;
    private View mChangePasswordView;
    private View mLegalNoticeView;
    private View mEula;
    private View mPrivacy;
    private View mFaq;
    private TintedImageView mInviteButton;
    private EditText mInviteEmail;
    private CheckBox mRememberPassword;
    private TextView mVersion;
    private TextView mPlan;
    private TextView mFeedback;
    private TextView mStorageInfoText;
    private ProgressBar mStorageInfoProgress;
    private GestureDetector mGestureDetector;
    /**
     * Both strings are filled once in onViewCreated. The long press on the version label swaps
     * between them.
     */
    private String mVersionName;
    private String mVersionCode;
    /**
     * Bound to the main looper, so the delayed restore of the version label runs on the UI thread.
     */
    private Handler mDelayHandler;

    /**
     * Cached storage result. If it is already set when the fragment resumes, the UI is redrawn
     * from it and no new load request is started.
     */
    private DRAVANIXStorageInfo storageInfo;
    private DRAVANIXConfigProfile configProfile;

    /**
     * Each scope ties a service request to the listener that should get its result. These starting
     * instances can be replaced by the saved ones in onViewCreated.
     */
    private ClientEventScope eventScopeUserInvite = new ClientEventScope();
    private ClientEventScope eventScopeUserStorageInfo = new ClientEventScope();
    private ClientEventScope eventScopeConfig = new ClientEventScope();

    public static SettingsFragment getInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        return settingsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mSettingsListener = (OnSettingsListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDoneView = getView().findViewById(R.id.settings_done);
        mLogoutView = getView().findViewById(R.id.settings_logout);
        mChangePasswordView = getView().findViewById(R.id.settings_change_password);
        mLegalNoticeView = getView().findViewById(R.id.settings_legal_notice);
        mEula = getView().findViewById(R.id.settings_eula);
        mPrivacy = getView().findViewById(R.id.settings_privacy);
        mFaq = getView().findViewById(R.id.settings_faq);
        mInviteButton = (TintedImageView) getView().findViewById(R.id.settings_invite_but);
        mInviteEmail = (EditText) getView().findViewById(R.id.settings_invite_text);
        mRememberPassword = (CheckBox) getView().findViewById(R.id.settings_remember_password);
        mVersion = (TextView)getView().findViewById(R.id.settings_version);
        mPlan = (TextView)getView().findViewById(R.id.settings_plan);
        mFeedback = (TextView)getView().findViewById(R.id.settings_feedback);
        mStorageInfoText = (TextView)getView().findViewById(R.id.settings_storage_info_text);
        mStorageInfoProgress = (ProgressBar)getView().findViewById(R.id.settings_storage_info_progress);

		// If the package lookup fails, the label shows "n/a" and the long-press code becomes "-1"
		// rather than leaving the strings null.
		PackageInfo pInfo;
		try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            mVersionName = pInfo.versionName.trim();
            mVersionCode = String.valueOf(pInfo.versionCode);
		} catch (NameNotFoundException e) {
			mVersionName = "n/a";
            mVersionCode = "-1";
		}
        mVersion.setText(mVersionName);

        mRememberPassword.setOnCheckedChangeListener(this);
        mDoneView.setOnClickListener(this);
        mLogoutView.setOnClickListener(this);
        mChangePasswordView.setOnClickListener(this);
        mLegalNoticeView.setOnClickListener(this);
        mEula.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mFaq.setOnClickListener(this);
        mInviteButton.setOnClickListener(this);
        mFeedback.setOnClickListener(this);

        // Only the version label gets touch handling. Its events go to the gesture detector, which
        // calls this fragment's gesture methods.
        mVersion.setOnTouchListener(this);

        mGestureDetector = new GestureDetector(getActivity(), this);
        mDelayHandler = new Handler(Looper.getMainLooper());

        AndroidUtils.setErrorTextWatcherOnTextView(mInviteEmail);

        // The restored scopes replace the fresh ones created at construction. The listener fields
        // were built with the fresh ones, so onResume must call setScope before registering.
        if (savedInstanceState != null) {
            eventScopeUserInvite = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_USER_INVITE);
            eventScopeUserStorageInfo = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_USER_STORAGE_INFO);
            eventScopeConfig = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_CONFIG);
        }
     }

    @Override
	public void onStart() {
        super.onStart();

        // The switch listener is already attached in onViewCreated. CompoundButton only notifies
        // on a real change, so restoring true runs onCheckedChanged and checks again whether
        // remember-password is possible.
        boolean rememberPassword = KeyManager.getInstance(getActivity()).getRememberPassword();
        mRememberPassword.setChecked(rememberPassword);
    }

    @Override
    public void onResume() {
        super.onResume();

        // start to listen to new events on Publisher
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher)
                AndroidClientContext.getInstance().getPublisher();

        // The scope is set again here because the listeners were constructed with the original
        // scopes, which a restore may have replaced.
        mUserInviteListener.setScope(eventScopeUserInvite);
        mUserStorageInfoListener.setScope(eventScopeUserStorageInfo);
        mConfigProfileListener.setScope(eventScopeConfig);

        publisher.registerListener(mUserInviteListener);
        publisher.registerListener(mUserStorageInfoListener);
        publisher.registerListener(mConfigProfileListener);
        // Replay comes after registration so that events published while the fragment was paused
        // reach the listeners that were just added.
        publisher.publishMissedEvents(eventScopeUserInvite);
        publisher.publishMissedEvents(eventScopeUserStorageInfo);
        publisher.publishMissedEvents(eventScopeConfig);

        // Requested on every resume; the result arrives in mConfigProfileListener and sets the
        // plan label.
        requestConfigProfile();

        adjustWindowSoftInputModeFlagsForThisFragment(true);

        // Storage is loaded at most once per fragment instance. If nobody is logged in yet,
        // mLoginListener starts the load on the next login event, and
        // handleUserStorageInfoSuccessful removes that listener once data arrives.
        if (storageInfo == null) {
            // we need to wait for login to happen before we load userStorageInfo
            if (AndroidClientContext.getInstance().isUserLoggedIn()) {
                loadUserStorageInfo();
            } else {
                publisher.registerListener(mLoginListener);
            }
        } else {
            updateStorageInfoUI();
        }
	}

    private void requestConfigProfile() {
        FragmentActivity activity = getActivity();
        // The false argument is passed through to ConfigProfileService unchanged; its meaning is
        // defined there.
        Intent intent = ConfigProfileService.getLoadConfigProfileIntent(activity, eventScopeConfig, false);
        activity.startService(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_EVENT_SCOPE_USER_INVITE, eventScopeUserInvite);
        outState.putSerializable(STATE_EVENT_SCOPE_USER_STORAGE_INFO, eventScopeUserStorageInfo);
        outState.putSerializable(STATE_EVENT_SCOPE_CONFIG, eventScopeConfig);
    }

    @Override
    public void onPause() {
        super.onPause();

        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher)
                AndroidClientContext.getInstance().getPublisher();
        // All four listeners are removed, including the login listener, so no event touches views
        // while paused. Results published meanwhile are picked up by publishMissedEvents in
        // onResume.
        publisher.unregisterListener(mUserInviteListener);
        publisher.unregisterListener(mUserStorageInfoListener);
        publisher.unregisterListener(mConfigProfileListener);
        publisher.unregisterListener(mLoginListener);

        adjustWindowSoftInputModeFlagsForThisFragment(false);
    }

    @Override
    public void onDetach() {
        mSettingsListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
    	switch(view.getId()) {
        case R.id.settings_done:
            // go back
            if (mSettingsListener != null) {
                mSettingsListener.onBackClick();
            }
        	break;
    	case R.id.settings_change_password:
            if (mSettingsListener != null) {
                mSettingsListener.onChangePassword();
            }
            break;
        case  R.id.settings_legal_notice:
    		if(mSettingsListener != null) {
    			mSettingsListener.onShowLegalNotice();
    		}
    		break;
        case R.id.settings_eula:
            // The EULA, privacy and FAQ entries each open a URL from string resources with
            // ACTION_VIEW in whatever app handles it.
            String eulaUrl = getString(R.string.settings_eula_url);
            Intent eulaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eulaUrl));
            startActivity(eulaIntent);
            break;
        case R.id.settings_privacy:
            String privacyUrl = getString(R.string.settings_privacy_policy_url);
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
            startActivity(privacyIntent);
            break;
        case R.id.settings_faq:
            String faqUrl = getString(R.string.settings_faq_url);
            Intent faqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl));
            startActivity(faqIntent);
            break;
        case R.id.settings_invite_but:
            inviteUser();
        	break;
        case R.id.settings_feedback:
            onFeedback();
            break;
        case R.id.settings_logout:
            if (mSettingsListener != null) {
                mSettingsListener.onLogout();
            }
            break;
		}
    }

    private void loadUserStorageInfo() {
        // Starts the load; the result comes back as a ClientEventUserStorageInfo event in
        // eventScopeUserStorageInfo.
        Intent intent = SettingsService.getLoadUserStorageInfoIntent(getActivity(), eventScopeUserStorageInfo);
        getActivity().startService(intent);
    }

    private void onFeedback()
    {
		 // Collects the app label, version, device code and Android release for the feedback mail.
		 // Each package lookup has its own fallback, so one failure still leaves the other values.
		 PackageManager pm = getActivity().getPackageManager();
	        
        String appName = "N/A";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(getActivity().getPackageName(), 0);
            appName = pm.getApplicationLabel(ai).toString();
		} catch (NameNotFoundException e) {
		}

		// If getPackageInfo fails, versionCode stays -1 and versionName becomes "N/A".
		int versionCode = -1;
		String versionName;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);        
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			versionName = "N/A";
		}

        final String deviceCode = Build.DEVICE;

        final String androidVersion = Build.VERSION.RELEASE;

        // Each part is URI-encoded separately, so spaces, ampersands or newlines in the subject or
        // body template cannot break the mailto query. The five values fill the body template in
        // the order app name, version name, version code, device, Android release.
        String uriText =
                "mailto:" + Uri.encode(Config.FEEDBACK_EMAIL) +
                "?subject=" + Uri.encode(getString(R.string.settings_feedback_subject)) +
                "&body=" + Uri.encode(getString(R.string.settings_feedback_body_template, appName, versionName, versionCode, deviceCode, androidVersion));

        Uri uri = Uri.parse(uriText);

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        String chooserTitle = getResources().getString(R.string.main_email_app_chooser_title);
        // The chooser lets the user pick a mail client. Any exception is swallowed, so a device
        // without a mail app simply does nothing.
        try {
            startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (Exception e) {
            // no email app available
        }
    }

	// listener for new userStorageInfo
	private final ClientEventUserStorageInfoListener mUserStorageInfoListener = new ClientEventUserStorageInfoListener(eventScopeUserStorageInfo) {

		@Override
		protected void onNoInternet(ClientEventNoInternet event) {
            showNoInternetDialog();
		}

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
        }

		@Override
		public void onUserStorageInfo(ClientEventUserStorageInfo event) {
			if (event.isSuccessful()) {
				handleUserStorageInfoSuccessful(event);
			}
		}
	};

	// listener for new configProfile
	private final ClientEventConfigProfileListener mConfigProfileListener = new ClientEventConfigProfileListener(eventScopeConfig) {

        @Override
        public void onConfigProfile(ClientEventConfigProfile event) {
            if (event.isSuccessful()) {
                handleConfigProfileSuccessful(event);
            }
        }

        @Override
		public void onNoInternet(ClientEventNoInternet event) {
			// NOP
		}

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            // NOP
        }
    };

    /**
     * Invite results: success shows the invited addresses and clears the input, a failed
     * completion shows a generic error, and an existing account gets its own dialog naming the
     * email.
     */
    private final ClientEventUserInviteListener mUserInviteListener = new ClientEventUserInviteListener(eventScopeUserInvite) {

        @Override
        public void onUsersInviteCompleted(ClientEventUserInviteCompleted event) {
            if (event.isSuccessful()) {
                handleUserInviteSuccessful(event);
            } else {
                handleUserInviteError(event);
            }
        }

        @Override
        public void onUserAlreadyExists(ClientEventUserInviteAlreadyExists event) {
            handleUserAlreadyRegistered(event);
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
     * Registered only while the storage info is missing and nobody is logged in. It reacts to the
     * first ClientEventLogin by starting the storage load.
     */
    private final IClientEventListener mLoginListener = new IClientEventListener() {

        @Override
        public Class<IClientEvent>[] getEventTypes() {
            // The unchecked array of the raw type matches the generic signature of getEventTypes.
            return new Class[]{ClientEventLogin.class};
        }

        @Override
        public void onEventFired(IClientEvent event) {
            loadUserStorageInfo();
        }
    };

	    // handlers for user events

    private void handleUserStorageInfoSuccessful(ClientEventUserStorageInfo event) {
        // storage info is loaded, no need to wait for login anymore
        AndroidClientContext.getInstance().getPublisher().unregisterListener(mLoginListener);

		storageInfo = event.getUserStorageInfo();
		updateStorageInfoUI();
    }

    /**
     * Example: used 250 MB and quota 1000 MB give 250/1000 × 100 = 25, so the bar shows 25. The
     * division is done in double and then cut down to int, so 33.9 shows as 33. A zero quota
     * leaves the bar and the text as they were.
     */
    private void updateStorageInfoUI() {
        long quota = storageInfo.getQuota();
        long used = storageInfo.getStorageUsed();
        if (quota != 0) {
            int percent = (int) (((double) used / (double) quota) * 100.0d);
            mStorageInfoProgress.setProgress(percent);

            // Both byte counts go through the same formatting call, and the two strings fill the
            // used and quota slots of the text resource.
            String quotaString = NumberUtils.getHumanReadableByteCount(quota, 0, false);
            String usedString = NumberUtils.getHumanReadableByteCount(used, 0, false);
            mStorageInfoText.setText(getString(R.string.settings_storage_info_text, usedString, quotaString));
        }
    }

	private void handleUserInviteSuccessful(ClientEventUserInviteCompleted event) {
		List<String> successfullyInvitedEmails = event.getSuccessfullyInvitedEmails();
        // The list of emails the event reports as invited is turned into one string for the dialog
        // message.
        String emails = StringUtils.formatListAsString(successfullyInvitedEmails);

		String title = getResources().getString(R.string.dialog_invite_success_title);
		String message = getResources().getString(R.string.dialog_invite_success, emails);
		BaseDialogFragment dialogFragment = new InfoDialogFragment(title, message);
		showDialog(dialogFragment);

		// reset mInviteEmail
		mInviteEmail.setText("");
	}

	private void handleUserInviteError(ClientEventUserInviteCompleted event) {
		String title = getResources().getString(R.string.dialog_invite_error_title);
		String message = getResources().getString(R.string.dialog_invite_error);
		BaseDialogFragment dialogFragment = new InfoDialogFragment(title, message);
		showDialog(dialogFragment);
	}

    private void handleUserAlreadyRegistered(ClientEventUserInviteAlreadyExists event) {
        String email = event.getEmail();
        String title = getResources().getString(R.string.dialog_invite_already_registered_title);
        String message = getResources().getString(R.string.dialog_invite_already_registered, email);
        BaseDialogFragment dialogFragment = new InfoDialogFragment(title, message);
        showDialog(dialogFragment);
    }

    private void handleConfigProfileSuccessful(ClientEventConfigProfile event) {
        // The local variable shadows the field; only the plan name is taken from the event, and it
        // goes to the label.
        DRAVANIXConfigProfile configProfile = event.getDRAVANIXConfigProfile();
        String planName = configProfile.getPlanName();
        mPlan.setText(planName);
    }

    private void inviteUser() {

        // The text is trimmed before checking, so an address typed with spaces around it still
        // passes. A blank or invalid address puts an error on the field, and no request is sent.
        String email = mInviteEmail.getText().toString();
        if (email != null) {
            email = email.trim();
        }
        if (StringUtil.isEmpty(email) || !ValidationUtils.isEmailAddressValid(email)) {
            AndroidUtils.setErrorOnTextInput(getActivity(), mInviteEmail, R.string.settings_invite_email_not_valid, -1);
            return;
        }

        // The analytics invite event is logged before the service starts, so it is counted even if
        // the request later fails.
        Answers.getInstance().logInvite(new InviteEvent().putMethod("From Settings"));

        // The result comes back to mUserInviteListener through eventScopeUserInvite.
        Intent intent = UserService.getInviteUserIntent(getActivity(), email, eventScopeUserInvite);
        getActivity().startService(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value goes straight back to the view. Of the callbacks here, only
        // the long press does anything.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // NOP
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press shows the version code for 2000 ms and then restores the version name.
        mVersion.setText(mVersionCode);
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // check if we are still attached
                if (SettingsFragment.this.isAdded()) {
                    mVersion.setText(mVersionName);
                }
            }
        }, 2000);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        // Enabling is only stored when KeyManager says it is possible. Otherwise a dialog explains
        // why, and the box is unchecked again. That uncheck calls this method with false, which
        // stores false.
        if (checked) {
            if (KeyManager.getInstance(getActivity()).isRememberPasswordPossible()) {
                KeyManager.getInstance(getActivity()).setRememberPassword(checked);
            } else {
                String title = getString(R.string.dialog_remember_password_not_possible_title);
                String message = getString(R.string.dialog_remember_password_not_possible_text);

                // Unlike the invite dialogs, this one is built with a third argument of null.
                BaseDialogFragment dialog = new InfoDialogFragment(title, message, null);
                showDialog(dialog);

                mRememberPassword.setChecked(false);
            }
        } else {
            KeyManager.getInstance(getActivity()).setRememberPassword(false);
        }
    }

    @Override
    public boolean onBackClicked() {
        return false;
    }
}
