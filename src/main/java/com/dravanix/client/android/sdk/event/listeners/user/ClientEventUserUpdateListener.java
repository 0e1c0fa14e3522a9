/*
 * Forwards ClientEventUserUpdated events to onUserUpdated after every event has first gone to the
 * base class. No-internet and SSL handshake failure events are subscribed as well but stop at the
 * superclass call.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserUpdated;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserUpdateListener extends ClientEventConnectionFailedListener {
    public ClientEventUserUpdateListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // The hook below is keyed to ClientEventUserUpdated, the first entry here.
        return new Class[]{ClientEventUserUpdated.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        if (event instanceof ClientEventUserUpdated) {
            onUserUpdated((ClientEventUserUpdated) event);
        }
    }

    /**
     * Receives the updated-user event already cast, after the superclass handler.
     */
    public abstract void onUserUpdated(ClientEventUserUpdated event);
}
