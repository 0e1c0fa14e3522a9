/*
 * Loads the user's storage info from the server on a background service and publishes the result
 * into the intent's event scope. The load is requested through getLoadUserStorageInfoIntent and
 * chosen by EXTRA_TASK. Success sends a ClientEventUserStorageInfo carrying the info. A
 * DRAVANIXErrorException cause sends that event with the exception, and any other failure becomes
 * a connection-error event.
 */
package com.dravanix.client.android.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventUserStorageInfo;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.rest.call.UserStorageGetApiCall;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.model.rest.DRAVANIXStorageInfo;

public class SettingsService extends BaseService {

    private static final String TAG = AndroidClientContext.getTag(SettingsService.class);

    public static final String TASK_LOAD_USER_STORAGE_INFO = "TASK_LOAD_CONFIG_PROFILE";

    public SettingsService() {
        super(SettingsService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String taskType = intent.getStringExtra("EXTRA_TASK");



        // Task types other than TASK_LOAD_USER_STORAGE_INFO are ignored.
        switch (taskType) {
            case TASK_LOAD_USER_STORAGE_INFO:
                handleLoadUserStorageInfo(intent);
                break;
        }
    }

    /**
     * Being static and synchronized, it locks on the SettingsService class, so concurrent loads
     * run one at a time even across service instances. Exceptions from the API call propagate to
     * handleLoadUserStorageInfo.
     */
    private static synchronized DRAVANIXStorageInfo loadUserStorageInfo(IAndroidClientContext clientContext) {
        //execute request
        UserStorageGetApiCall userStorageGetApiCall = new UserStorageGetApiCall();
        DRAVANIXStorageInfo userStorageInfo = clientContext.executeApiCallSynchronous(userStorageGetApiCall);
        return userStorageInfo;
    }

    /**
     * Private, so intents for this service are built only through getLoadUserStorageInfoIntent,
     * which adds the task.
     */
    private static Intent getBaseIntent(Context context, ClientEventScope eventScope) {
        final Intent intent = new Intent(context, SettingsService.class);
        intent.putExtra("EVENT_SCOPE", eventScope);
        return intent;
    }

    public static Intent getLoadUserStorageInfoIntent(Context context, ClientEventScope eventScope) {
        final Intent intent = getBaseIntent(context, eventScope);
        intent.putExtra("EXTRA_TASK", TASK_LOAD_USER_STORAGE_INFO);
        return intent;
    }

    private void handleLoadUserStorageInfo(Intent intent) {

        ClientEventScope eventScope = getEventScope(intent);
        // The client context is fetched once and passed to the static loader, which cannot reach
        // the instance's context itself.
        IAndroidClientContext clientContext = getClientContext();

        try {

            //try to execute request
            DRAVANIXStorageInfo userStorageInfo = loadUserStorageInfo(clientContext);

            publishUserStorageInfo(eventScope, userStorageInfo);

        } catch (Exception e) {

            // A DRAVANIXErrorException cause gives a storage-info error event. Any other cause gives
            // a connection error.
            if (e.getCause() != null && DRAVANIXErrorException.class.isAssignableFrom(e.getCause().getClass())) {

                Log.e(TAG, "Error loading storage info", e);
                publishUserStorageInfoError(eventScope, e);
            }
            else {
                Log.e(TAG, "Unexpected error loading storage info", e);
                publishConnectionErrorEvent(eventScope, e);
            }
        }

    }

    private void publishUserStorageInfo(ClientEventScope eventScope, DRAVANIXStorageInfo userStorageInfo) {
        ClientEventUserStorageInfo event = new ClientEventUserStorageInfo(true, userStorageInfo);
        sendIntent(event, eventScope);
    }

    /**
     * The error event carries the exception itself instead of storage info.
     */
    private void publishUserStorageInfoError(ClientEventScope eventScope, Exception e) {
        ClientEventUserStorageInfo event = new ClientEventUserStorageInfo(e);
        sendIntent(event, eventScope);
    }

}
