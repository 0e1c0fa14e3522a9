/*
 * Routes file-download events to three abstract hooks that a subclass implements, after first
 * passing every event to the connection-failure base class. getEventTypes names the five event
 * classes this listener subscribes to. onEventFired then narrows each delivered event by
 * instanceof to the matching hook.
 */
package com.dravanix.client.android.sdk.event.listeners.file;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileDownloadFinished;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileDownloadProgress;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileNotAccessible;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventFileDownloadListener extends ClientEventConnectionFailedListener {
    public ClientEventFileDownloadListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // A new array is built on each call. The last two entries, no-internet and SSL handshake
        // failure, have no branch in onEventFired, so for them only the superclass call runs.
        return new Class[]{ClientEventFileDownloadProgress.class,
                ClientEventFileDownloadFinished.class,
                ClientEventFileNotAccessible.class,
                ClientEventNoInternet.class,
                ClientEventSSLHandshakeFailed.class};

    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // The branches are exclusive and Finished is tested before Progress. An event that is an
        // instance of more than one of these classes therefore reaches only the first matching
        // hook.
        if (event instanceof ClientEventFileDownloadFinished) {
            onFileDownloaded((ClientEventFileDownloadFinished) event);
        } else if (event instanceof ClientEventFileDownloadProgress) {
            onFileDownloadProgress((ClientEventFileDownloadProgress) event);
        } else if (event instanceof ClientEventFileNotAccessible) {
            onFileNotAccessible((ClientEventFileNotAccessible) event);
        }
    }

    public abstract void onFileDownloaded(ClientEventFileDownloadFinished event);

    public abstract void onFileDownloadProgress(ClientEventFileDownloadProgress event);

    public abstract void onFileNotAccessible(ClientEventFileNotAccessible event);
}
