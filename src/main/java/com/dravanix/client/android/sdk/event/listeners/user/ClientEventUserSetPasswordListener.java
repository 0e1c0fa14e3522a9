/*
 * Hands set-password events to onUserSetPassword after the base class has received each event. The
 * other two subscribed classes, no-internet and SSL handshake failure, get no handling in this
 * class.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserSetPassword;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserSetPasswordListener extends ClientEventConnectionFailedListener {
    public ClientEventUserSetPasswordListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // Returns three classes in a new array on each call.
        return new Class[]{ClientEventUserSetPassword.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // Only this type is cast and forwarded; every other event ends after the superclass call.
        if (event instanceof ClientEventUserSetPassword) {
            onUserSetPassword((ClientEventUserSetPassword) event);
        }
    }

    /**
     * Subclasses implement this to act on the set-password event, which runs after the superclass
     * handler.
     */
    public abstract void onUserSetPassword(ClientEventUserSetPassword event);
}
