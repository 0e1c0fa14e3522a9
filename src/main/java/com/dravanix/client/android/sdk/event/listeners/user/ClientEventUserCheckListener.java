/*
 * The base class sees each event first, and only ClientEventUserCheck instances are then cast and
 * passed to onUserCheck. The no-internet and SSL handshake failure classes are also subscribed,
 * but no branch here handles them.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserCheck;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserCheckListener extends ClientEventConnectionFailedListener {
    public ClientEventUserCheckListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // Three classes are returned, in a new array on each call.
        return new Class[]{ClientEventUserCheck.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        if (event instanceof ClientEventUserCheck) {
            onUserCheck((ClientEventUserCheck) event);
        }
    }

    /**
     * Must be implemented by a subclass and runs after the superclass handler.
     */
    public abstract void onUserCheck(ClientEventUserCheck event);

}
