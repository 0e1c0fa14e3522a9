/*
 * Verifies a newly registered user's email address, then moves on to the next registration screen.
 * On creation it asks a service for the config profile. When that profile arrives it records
 * whether phone verification is required and, at most once per attempt, starts the email
 * verification service with the UUID and token from the arguments. Both results come back as
 * events to two listeners, which are registered only between onResume and onPause; on resume the
 * publisher is also asked to publish missed events for both scopes. Success shows a confirmation
 * image and navigates after a delay, while failures show dialogs and a retry button that restarts
 * from the config load.
 */
package com.dravanix.client.android.deliveries.ui.fragment.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.base.BaseFragment;
import com.dravanix.client.android.deliveries.ui.fragment.base.RegistrationFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.listener.OnDialogFinishedListener;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventConfigProfile;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserEmailVerify;
import com.dravanix.client.android.sdk.event.listeners.settings.ClientEventConfigProfileListener;
import com.dravanix.client.android.sdk.event.listeners.user.ClientEventUserEmailVerifyListener;
import com.dravanix.client.android.sdk.event.publisher.IAndroidClientEventPublisher;
import com.dravanix.client.android.sdk.service.ConfigProfileService;
import com.dravanix.client.android.sdk.service.UserService;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.util.StringUtil;

public class RegistrationVerifyingEmailFragment extends BaseFragment implements RegistrationFragment, View.OnClickListener {

    /**
     * Argument keys read by startVerification, which throws if either value is missing.
     */
    public static final String ARGUMENT_USER_UUID = "UUID";
    public static final String ARGUMENT_VERIFICATION_TOKEN = "VERIFICATION_TOKEN";

    /**
     * Saved-state keys: the email-verify scope is restored in onCreateView and the started flag in
     * onCreate.
     */
    private static final String STATE_EVENT_SCOPE_EMAIL_VERIFY = "STATE_EVENT_SCOPE_EMAIL_VERIFY";
    private static final String STATE_VERIFICATION_STARTED = "STATE_VERIFICATION_STARTED";

    /**
     * Delay in milliseconds (3 seconds) between showing the success image and replacing this
     * fragment with the next registration step.
     */
    public static final long DELAY_TO_WAIT = 3000L;

    private TextView mCaption;
    private TextView mEmail;

    private View mProgress;
    private View mRetry;
    private ImageView mImg;

    /**
     * Each scope is given both to the service intent and to the matching listener, which ties a
     * request to its result events; only the email-verify scope is saved and restored across
     * recreation.
     */
    private ClientEventScope eventScopeEmailVerify = new ClientEventScope();
    private ClientEventScope eventScopeLoadConfig = new ClientEventScope();

    /**
     * Set from the config profile in handleConfigLoaded and read later by the delayed navigation
     * after a successful verification.
     */
    private boolean isNextStepVerifyPhoneNumber;
    /**
     * Lets each config load start at most one verification, and is kept across recreation so a
     * restored fragment does not verify again when its reloaded config arrives; retry clears it.
     */
    private boolean mVerificationStarted;

    /**
     * Config results drive the flow: a loaded profile leads to verification, while network or SSL
     * failures lead to a dialog and the retry button.
     */
    private final ClientEventConfigProfileListener mConfigProfileListener = new ClientEventConfigProfileListener(eventScopeLoadConfig) {
        @Override
        public void onConfigProfile(ClientEventConfigProfile event) {
            handleConfigLoaded(event.getDRAVANIXConfigProfile());
        }

        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            handleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
            showRetryButton();
        }
    };

    /**
     * Built with the initial scope object; onResume sets its scope again because onCreateView may
     * replace eventScopeEmailVerify with the restored instance.
     */
    private final ClientEventUserEmailVerifyListener mUserEmailVerifyListener = new ClientEventUserEmailVerifyListener(eventScopeEmailVerify) {
        @Override
        public void onNoInternet(ClientEventNoInternet event) {
            handleNoInternet();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            showSSLHandshakeFailedDialog();
            showRetryButton();
        }

        @Override
        public void onUserEmailVerify(ClientEventUserEmailVerify event) {
            if (event.isSuccessful())
                handleVerificationSuccessful(event);
            else
                handleVerificationError();
        }

    };

    /**
     * Stores the UUID and token as arguments without checking them; the null check happens only
     * when verification starts.
     */
    public static RegistrationVerifyingEmailFragment getInstance(String userUUID, String verificationToken) {
        final RegistrationVerifyingEmailFragment fragment = new RegistrationVerifyingEmailFragment();

        final Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_USER_UUID, userUUID);
        arguments.putString(ARGUMENT_VERIFICATION_TOKEN, verificationToken);

        fragment.setArguments(arguments);
        return fragment;
    }
    // ///////////////////////////////////////////////////////////
    // / Lifecycle
    // ///////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is restored before startLoadingConfig runs, so a recreated fragment whose
        // verification already started skips startVerification when the config event comes in.
        if (savedInstanceState != null)
            mVerificationStarted = savedInstanceState.getBoolean(STATE_VERIFICATION_STARTED, false);

        // load config
        startLoadingConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_registration_verifying_email, container, false);

        mProgress = v.findViewById(R.id.registration_verifying_email_progress);
        mImg = (ImageView) v.findViewById(R.id.registration_verifying_email_img);
        mEmail = (TextView) v.findViewById(R.id.registration_verifying_email_address);
        mRetry = v.findViewById(R.id.registration_verifying_email_retry);
        mCaption = (TextView) v.findViewById(R.id.registration_verifying_email_caption);

        // The address view is cleared here and nothing in this class fills it.
        mEmail.setText("");
        mRetry.setOnClickListener(this);

        // load state
        if (savedInstanceState != null)
            eventScopeEmailVerify = (ClientEventScope) savedInstanceState.getSerializable(STATE_EVENT_SCOPE_EMAIL_VERIFY);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // event publisher
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();

        // Must run before registering and replaying, so the listener matches the scope object that
        // is current after a possible restore in onCreateView.
        mUserEmailVerifyListener.setScope(eventScopeEmailVerify);
        publisher.registerListener(mUserEmailVerifyListener);

        publisher.registerListener(mConfigProfileListener);

        // A result published while this fragment was paused, for example during rotation, can
        // reach the listeners through these calls.
        publisher.publishMissedEvents(eventScopeEmailVerify);
        publisher.publishMissedEvents(eventScopeLoadConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save state
        outState.putSerializable(STATE_EVENT_SCOPE_EMAIL_VERIFY, eventScopeEmailVerify);
        outState.putBoolean(STATE_VERIFICATION_STARTED, mVerificationStarted);
    }

    @Override
    public void onPause() {
        super.onPause();

        // event publisher
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        // While paused the publisher does not call these listeners, so their view updates and
        // dialogs are not triggered; onResume picks up what was missed.
        publisher.unregisterListener(mUserEmailVerifyListener);

        publisher.unregisterListener(mConfigProfileListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startLoadingConfig() {
        // The result arrives as a config event in eventScopeLoadConfig, and mConfigProfileListener
        // passes it to handleConfigLoaded.
        Intent loadConfigProfileIntent = ConfigProfileService.getLoadConfigProfileIntent(
                getActivity(), eventScopeLoadConfig, false);

        getActivity().startService(loadConfigProfileIntent);
    }

    private void startVerification() {

        Bundle args = getArguments();

        String uuid = args.getString(ARGUMENT_USER_UUID);
        String token = args.getString(ARGUMENT_VERIFICATION_TOKEN);
        // Both arguments are required, so an incomplete request is never sent; the failure
        // surfaces as an IllegalArgumentException.
        if (uuid == null || token == null)
            throw new IllegalArgumentException(getClass().getSimpleName() + " requires uuid and verification token");

        // The outcome is delivered to mUserEmailVerifyListener through eventScopeEmailVerify.
        Intent intent = UserService.getVerifyEmailIntent(getActivity(),
                uuid, token, eventScopeEmailVerify);
        getActivity().startService(intent);
    }

    private void handleConfigLoaded(DRAVANIXConfigProfile dravanixConfigProfile) {
        // Stored before verification starts, so the delayed runnable after a success can choose
        // the next screen from it.
        isNextStepVerifyPhoneNumber = dravanixConfigProfile.isPhoneVerifyRequired();

        // start verification
        if (!mVerificationStarted) {
            // Set before starting, so a second config event, such as one republished on resume,
            // does not send a second verification request.
            mVerificationStarted = true;
            startVerification();
        }
    }

    private void handleVerificationSuccessful(ClientEventUserEmailVerify event) {
        showSuccess();

        // The event's user is cast to UserREST, which the next-step factories receive.
        final UserREST user = (UserREST) event.getUser();

        final INavigator navigator = getNavigator();

        // Without a navigator the success image is still shown, but no navigation follows.
        if (navigator != null) {
            // wait a bit
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main looper after DELAY_TO_WAIT so the user sees the success image
            // first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: if phone verification is required, the user's state is below
                    // STATE_TOKEN_CONFIRMED and no phone is stored, the next screen is phone
                    // entry; with a stored phone it is phone verification; otherwise it is license
                    // acceptance.
                    BaseFragment fragment;

                    // is email verified. Now start next step. Can be the new fragment verify phone number or accepting license
                    if (isNextStepVerifyPhoneNumber && user.getState() < IUser.STATE_TOKEN_CONFIRMED) {
                        if (StringUtil.isEmpty(user.getPhone()))
                            fragment = RegistrationEnterPhoneNumberFragment.getInstance(user, false);
                        else
                            fragment = RegistrationVerifyPhoneNumberFragment.getInstance(user);
                    } else {
                        fragment = RegistrationAcceptLicenseFragment.getInstance(user);
                    }

                    navigator.setFragmentInContainer(fragment);
                }
            }, DELAY_TO_WAIT);
        }
    }

    /**
     * A rejected verification does not offer a retry; dismissing the dialog clears the back stack
     * and returns to the required-information screen.
     */
    private void handleVerificationError() {
        String title = getResources().getString(R.string.registration_verifying_email_error_title);
        String message = getResources().getString(R.string.registration_verifying_email_error);

        InfoDialogFragment info = new InfoDialogFragment(title, message, new OnDialogFinishedListener() {
            @Override
            public void onFinished() {
                // go back to entering the required registration information
                INavigator navigator = getNavigator();
                BaseFragment fragment = RegistrationEnterRequiredInformationFragment.getInstance();
                navigator.clearBackStackAndSetFragment(fragment);
            }
        });

        showDialog(info);
    }

    /**
     * Shared by both listeners; after the dialog is dismissed only the retry button appears, and
     * nothing retries automatically.
     */
    private void handleNoInternet() {
        String title = getResources().getString(R.string.dialog_no_internet_title);
        String message = getResources().getString(R.string.registration_verifying_email_error_no_internet);

        InfoDialogFragment info = new InfoDialogFragment(title, message, new OnDialogFinishedListener() {
            @Override
            public void onFinished() {
                // i will wait until user has internet
                showRetryButton();
            }
        });

        showDialog(info);
    }

    @Override
    public boolean onBackClicked() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_verifying_email_retry:
                // Retry starts again from the config load rather than from verification; clearing
                // the flag lets the next config event start a fresh verification request.
                showProgress();
                mVerificationStarted = false;
                startLoadingConfig();
                break;
        }
    }

    /**
     * The fragment switches among three view states: in progress, failure with retry, and success.
     * The image is made INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mImg.setVisibility(View.INVISIBLE);
        mRetry.setVisibility(View.GONE);
    }

    private void showRetryButton() {
        mProgress.setVisibility(View.INVISIBLE);
        mImg.setVisibility(View.VISIBLE);
        mImg.setImageResource(R.drawable.check_email_failed);
        mRetry.setVisibility(View.VISIBLE);
    }

    private void showSuccess() {
        mProgress.setVisibility(View.INVISIBLE);
        mImg.setVisibility(View.VISIBLE);
        mImg.setImageResource(R.drawable.email_verified);
        mRetry.setVisibility(View.GONE);
    }
}
