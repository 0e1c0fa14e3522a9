/*
 * Passes every delivered event to the base class, then calls onUserStorageInfo when the event is a
 * ClientEventUserStorageInfo. The other two subscribed types, no-internet and SSL handshake
 * failure, go no further than the superclass call.
 */
package com.dravanix.client.android.sdk.event.listeners.settings;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventUserStorageInfo;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserStorageInfoListener extends ClientEventConnectionFailedListener {
    public ClientEventUserStorageInfoListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        return new Class[]{ClientEventUserStorageInfo.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // A null event fails this test, because null is never an instance of any class, so the
        // hook is never called with null.
        if (event instanceof ClientEventUserStorageInfo) {
            onUserStorageInfo((ClientEventUserStorageInfo) event);
        }
    }

    /**
     * Implemented by subclasses to act on the storage-info event, which arrives already cast.
     */
    public abstract void onUserStorageInfo(ClientEventUserStorageInfo event);
}
