/*
 * Delivers user-creation events to the abstract onUserCreate hook after the base class has handled
 * each event. No-internet and SSL handshake failure events are also subscribed and stop at the
 * superclass call.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserCreate;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserCreateListener extends ClientEventConnectionFailedListener {
    public ClientEventUserCreateListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        return new Class[]{ClientEventUserCreate.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // Any event not of this type falls through, with no further action in this class.
        if (event instanceof ClientEventUserCreate) {
            onUserCreate((ClientEventUserCreate) event);
        }
    }

    /**
     * Receives the event cast to ClientEventUserCreate, after the superclass handler.
     */
    public abstract void onUserCreate(ClientEventUserCreate event);
}
