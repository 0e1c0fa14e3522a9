/*
 * Base for screens that need a config profile loaded by a background service and reported through
 * the client event publisher. On each resume, subclasses carrying NeedConfigProfile request a
 * load, and loadConfigProfile starts ConfigProfileService with this fragment's event scope. The
 * inner listener is registered from onResume to onPause. It stores the profile or shows a
 * no-internet or certificate dialog, then calls the onConfigLoaded or onConfigLoadedError hook.
 * The scope and profile are saved in the bundle, so after recreation the listener keeps the same
 * scope and missed events for it can be requested on resume.
 */
package com.dravanix.client.android.deliveries.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.deliveries.annotation.NeedConfigProfile;
import com.dravanix.client.android.deliveries.data.LoadingCheckStatus;
import com.dravanix.client.android.deliveries.ui.activity.INavigator;
import com.dravanix.client.android.deliveries.ui.fragment.dialog.InfoDialogFragment;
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

public abstract class BaseFragment extends Fragment {

    private static final String EXTRA_EVENT_SCOPE_CONFIG = "EXTRA_EVENT_SCOPE_CONFIG";
    private static final String EXTRA_CONFIG_PROFILE = "EXTRA_CONFIG_PROFILE";

    private INavigator navigator;

    /**
     * The same scope goes to the listener and to every load request; if it is replaced, the
     * listener must be given the new one through setScope.
     */
    private ClientEventScope eventScopeConfig = new ClientEventScope();
    /**
     * LOADING from the moment a load starts until its result or an error event, and
     * loadConfigProfile starts nothing while it holds.
     */
    private LoadingCheckStatus configLoadingCheck = LoadingCheckStatus.UNCHECKED;
    private DRAVANIXConfigProfile configProfile = null;

    /**
     * Looked up lazily and cached; returns null while detached or when the host activity does not
     * implement INavigator.
     */
    protected INavigator getNavigator() {
        if (navigator == null && getActivity() instanceof INavigator) {
            navigator = (INavigator) getActivity();
        }
        return navigator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The restored scope replaces the one the listener was built with, so the listener is
        // re-pointed to keep matching the service's events.
        if (savedInstanceState != null) {
            eventScopeConfig = (ClientEventScope) savedInstanceState.getSerializable(EXTRA_EVENT_SCOPE_CONFIG);
            configProfile = (DRAVANIXConfigProfile) savedInstanceState.getSerializable(EXTRA_CONFIG_PROFILE);
            configProfileListener.setScope(eventScopeConfig);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here the status is reset to say only whether a profile is held: LOADED with one,
        // UNCHECKED without. The load below may then mark it LOADING.
        configLoadingCheck = configProfile == null ? LoadingCheckStatus.UNCHECKED : LoadingCheckStatus.LOADED;
        if (getClass().isAnnotationPresent(NeedConfigProfile.class)) {
            loadConfigProfile(false);
        }

        // The listener is registered before missed events are requested, so anything held for this
        // scope reaches it.
        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        publisher.registerListener(configProfileListener);
        publisher.publishMissedEvents(eventScopeConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_EVENT_SCOPE_CONFIG, eventScopeConfig);
        outState.putSerializable(EXTRA_CONFIG_PROFILE, configProfile);
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtils.hideKeyboard(getActivity());

        IAndroidClientEventPublisher publisher = (IAndroidClientEventPublisher) AndroidClientContext.getInstance().getPublisher();
        // From here until the next onResume the listener receives nothing; that onResume asks for
        // missed events of this scope.
        publisher.unregisterListener(configProfileListener);
    }

    /**
     * commitAllowingStateLoss lets event callbacks show a dialog even after instance state has
     * been saved; the empty tag means dialogs are not looked up by tag.
     */
    protected void showDialog(BaseDialogFragment dialog) {
        getChildFragmentManager()
                .beginTransaction()
                .add(dialog, "")
                .commitAllowingStateLoss();
    }

    /**
     * Called from listener callbacks, so it checks isAdded first; with no connection the failure
     * is shown as a no-internet dialog instead.
     */
    protected void showSSLHandshakeFailedDialog() {
        if (isAdded()) {
            if (AndroidUtils.isConnected(getActivity())) {
                String title = getString(R.string.dialog_invalid_certificate_title);
                String message = getString(R.string.dialog_invalid_certificate);
                BaseDialogFragment dialog = new InfoDialogFragment(title, message);
                showDialog(dialog);
            } else {
                showNoInternetDialog();
            }
        }
    }

    /**
     * A hardware Enter calls an editor action listener on key down and again on key up; only the
     * down, or a keyboard action that comes without an event, should act.
     */
    protected static boolean isEnterKeyUp(KeyEvent event) {
        // Example: hardware down gives false and the action runs, hardware up gives true and the
        // caller skips, and a soft keyboard action with a null event gives false.
        return event != null && event.getAction() != KeyEvent.ACTION_DOWN;
    }

    protected void showNoInternetDialog() {
        if (isAdded()) {
            String title = getResources().getString(R.string.dialog_no_internet_title);
            String message = getResources().getString(R.string.dialog_no_internet);
            InfoDialogFragment fragment = new InfoDialogFragment(title, message);
            showDialog(fragment);
        }
    }

    /**
     * Example: with a profile held and invalidateCache false, nothing happens; with
     * invalidateCache true and status LOADED, a new load starts; while LOADING, every call is
     * ignored. It needs an attached activity to start the service.
     */
    public void loadConfigProfile(boolean invalidateCache) {
        if ((invalidateCache || configProfile == null) && configLoadingCheck != LoadingCheckStatus.LOADING) {
            configLoadingCheck = LoadingCheckStatus.LOADING;
            Intent intent = ConfigProfileService.getLoadConfigProfileIntent(getActivity(), eventScopeConfig, true);
            getActivity().startService(intent);
        }
    }

    /**
     * Hook run from the listener once a profile arrives; by then the field already holds it.
     */
    public void onConfigLoaded(DRAVANIXConfigProfile configProfile) {
    }

    /**
     * Hook run after the no-internet or certificate dialog has been requested.
     */
    public void onConfigLoadedError() {
    }

    /**
     * override this to implement the back click behavior ( return value true = event consumed )
     *
     * @return true if a fragment should consume the event.
     */
    public abstract boolean onBackClicked();

    /**
     * Field initializers run in order, so eventScopeConfig already holds its first scope when this
     * listener is built with it.
     */
    private final ClientEventConfigProfileListener configProfileListener = new ClientEventConfigProfileListener(eventScopeConfig) {

        @Override
        public void onConfigProfile(ClientEventConfigProfile event) {
            configProfile = event.getDRAVANIXConfigProfile();
            configLoadingCheck = LoadingCheckStatus.LOADED;
            onConfigLoaded(configProfile);
        }

        @Override
        protected void onNoInternet(ClientEventNoInternet event) {
            // The load has ended, so a retry may start another one.
            configLoadingCheck = LoadingCheckStatus.UNCHECKED;
            showNoInternetDialog();
            onConfigLoadedError();
        }

        @Override
        protected void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event) {
            configLoadingCheck = LoadingCheckStatus.UNCHECKED;
            showSSLHandshakeFailedDialog();
            onConfigLoadedError();
        }
    };

    /**
     * Sets the soft input mode of the activity window: the keyboard starts hidden and the
     * window is either resized or panned when the keyboard opens.
     *
     * @param changeToAndroidDefaults true to resize the window, false to pan it
     */
    protected void adjustWindowSoftInputModeFlagsForThisFragment(boolean changeToAndroidDefaults) {
        int softInputMode;
        if (changeToAndroidDefaults) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        } else {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }

        // The mode is set on the whole activity window, so it stays until something sets it again.
        Window window = getActivity().getWindow();
        window.setSoftInputMode(softInputMode);
    }
}
