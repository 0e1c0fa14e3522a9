package com.dravanix.client.android.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventConfigProfile;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.rest.call.ConfigProfileGetApiCall;
import com.dravanix.model.rest.DRAVANIXConfigProfile;

/**
 * A service for handling the loading and clearing of cached configuration profiles.
 */
public class ConfigProfileService extends BaseService {

    /** Task Identifier for loading the config profile */
    public static final String TASK_LOAD_CONFIG_PROFILE = "TASK_LOAD_CONFIG_PROFILE";

    /** Task Identifier for clearing the currently cached config profile */
    public static final String TASK_CLEAR_CONFIG_PROFILE_CACHE = "TASK_CLEAR_CONFIG_PROFILE_CACHE";

    /** Extra indicator to forcibly invalidate (and therefore reload) the currently cached config profile */
    public static final String INVALIDATE_CACHED_CONFIG = "INVALIDATE_CACHED_CONFIG";

    /* Last loaded config profile */
    @Nullable
    private static DRAVANIXConfigProfile cachedConfigProfile;

    /**
     * Computed once for the class and used for all error logging here.
     */
    private static final String TAG = AndroidClientContext.getTag(ConfigProfileService.class);

    /**
     * Step by step:
     * <ol>
     *     <li>Check, if the config profile is already loaded AND if we dont want to force a reload. Return cached config profile.</li>
     *     <li>Create a {@link ConfigProfileGetApiCall} and execute it via the {@link IAndroidClientContext}.</li>
     *     <li>Return the same object.</li>
     * </ol>
     *
     * @param clientContext A valid {@link IAndroidClientContext}.
     * @return A {@link DRAVANIXConfigProfile} object, that represents the current configuration profile, received from the API.
     */
    private synchronized static DRAVANIXConfigProfile loadConfigProfile(IAndroidClientContext clientContext, boolean invalidateCache) {
        // (1)
        if(invalidateCache || (cachedConfigProfile == null)) {
            // (2)
            ConfigProfileGetApiCall configProfileGetApiCall = new ConfigProfileGetApiCall();
            // The cache is assigned only after the call returns, so an exception keeps the
            // previous profile. Being static and synchronized, one fetch runs at a time across all
            // instances; waiting callers then get the fresh value. A null result leaves the cache
            // empty, so the next call fetches again.
            cachedConfigProfile = clientContext.executeApiCallSynchronous(configProfileGetApiCall);
            // (3)
            return cachedConfigProfile;
        } else {
            // (1)
            return cachedConfigProfile;
        }
    }

    /**
     * Clears the cache of the service and thus frees the reference to the config profile.
     */
    private synchronized static void clearCache() {
        // Only drops the reference, so the next load fetches. It shares the class lock with
        // loading and cannot interleave with a fetch in progress.
        cachedConfigProfile = null;
    }

    /**
     * Returns the current object in cache, that represents a {@link DRAVANIXConfigProfile}
     *
     * @return The current cached {@link DRAVANIXConfigProfile} or <code>null</code> if no config profile is cached.
     */
    @Nullable
    private synchronized static DRAVANIXConfigProfile getCachedConfigProfile() {
        return cachedConfigProfile;
    }



    /* Methods for generating intents */

    private static Intent getBaseIntent(Context context, ClientEventScope eventScope) {
        // A null scope is stored as a null extra, and getEventScope then returns null.
        Intent returnIntent = new Intent(context, ConfigProfileService.class);
        // Set event scope (if existing)
        returnIntent.putExtra(PARAM_EVENT_SCOPE, eventScope);
        return returnIntent;
    }

    /**
     * Generates a {@link Intent}, that can be fed into {@link Context#startService(Intent)} to start a off-loaded load/request of the {@link DRAVANIXConfigProfile}.
     *
     * @param context A {@link Context}.
     *
     * @return An {@link Intent} for starting the desired request/load operation.
     */
    public static Intent getLoadConfigProfileIntent(Context context, ClientEventScope eventScope, boolean forceRefresh) {
        Intent returnIntent = getBaseIntent(context, eventScope);
        returnIntent.putExtra(EXTRA_TASK, TASK_LOAD_CONFIG_PROFILE);
        // With false, an already cached profile is returned without a network call.
        returnIntent.putExtra(INVALIDATE_CACHED_CONFIG, forceRefresh);
        return returnIntent;
    }

    /**
     * Generates a {@link Intent}, that can be fed into {@link Context#startService(Intent)} to clear the current cached {@link DRAVANIXConfigProfile}.
     *
     * @param context A {@link Context}.
     *
     * @return An {@link Intent} for starting the desired delete/invalidate operation
     */
    public static Intent getClearConfigProfileCacheIntent(Context context) {
        // Carries no scope extra, since clearing publishes no event.
        Intent returnIntent = new Intent(context, ConfigProfileService.class);
        returnIntent.putExtra(EXTRA_TASK, TASK_CLEAR_CONFIG_PROFILE_CACHE);
        return returnIntent;
    }

    /* Service methods */
    public ConfigProfileService() {
        // IntentService uses this name for its worker thread; Android needs a no-argument
        // constructor to create the service.
        super(ConfigProfileService.class.getSimpleName());
    }

    /**
     * Handles the passed {@link Intent}. Will check for an included task identifier and then branch to feed into the
     * appropriate delegate method.
     * @param intent
     * 		The intent to handle
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Load the task
        String task = intent.getStringExtra(EXTRA_TASK);
        // IntentService runs intents one at a time on its worker thread. Intents must carry
        // EXTRA_TASK, as a null task makes this string switch throw NullPointerException; unknown
        // tasks are ignored.
        switch (task){
            case TASK_LOAD_CONFIG_PROFILE:
                handleLoadConfigProfile(intent);
                break;
            case TASK_CLEAR_CONFIG_PROFILE_CACHE:
                handleClearConfigProfile();
                break;
        }
    }

    private void handleLoadConfigProfile(Intent intent) {
        // Load the scope
        ClientEventScope clientEventScope = getEventScope(intent);
        // Load the context
        IAndroidClientContext clientContext = getClientContext();

        // Load, if a new config profile should be forced to reload ...
        boolean invalidateCachedConfig = intent.getBooleanExtra(INVALIDATE_CACHED_CONFIG, false);

        // Any exception, not only network errors, ends as either an SSL handshake or a no-internet
        // event for the same scope.
        try {
            // The profile may come from the cache when no refresh is requested.
            DRAVANIXConfigProfile configProfile = loadConfigProfile(clientContext, invalidateCachedConfig);
            // Publish the event (we are successful)
            publishConfigProfile(clientEventScope, configProfile);
        } catch (Exception e) {
            Log.e(TAG, "Error loading config profile!", e);
            // Something went wrong, publish the appropriate event
            publishConnectionErrorEvent(clientEventScope, e);
        }
    }

    private void handleClearConfigProfile() {
        // Publishes nothing; listeners learn of the new state only on the next load.
        clearCache();
    }

    /**
     * Always built with true; failures go through publishConnectionErrorEvent instead.
     */
    private void publishConfigProfile(ClientEventScope eventScope, DRAVANIXConfigProfile configProfile) {
        // Create the event
        ClientEventConfigProfile clientEvent = new ClientEventConfigProfile(true, configProfile);
        // Publish (and thus send with the scope)
        sendIntent(clientEvent, eventScope);
    }


}
