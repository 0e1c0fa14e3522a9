/*
 * Wraps change-password events for subclasses. onEventFired hands each event to the base class and
 * then calls onUserChangePassword for ClientEventUserChangePassword only. getEventTypes adds the
 * no-internet and SSL handshake failure classes, which have no branch here.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserChangePassword;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserChangePasswordListener extends ClientEventConnectionFailedListener {

    public ClientEventUserChangePasswordListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        return new Class[]{ClientEventUserChangePassword.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        // The superclass call comes first, so it runs for every event, including the ones that
        // later match the hook below.
        super.onEventFired(event);
        if (event instanceof ClientEventUserChangePassword) {
            onUserChangePassword((ClientEventUserChangePassword) event);
        }
    }

    /**
     * Gets the event already cast; it is never called for the two failure types.
     */
    public abstract void onUserChangePassword(ClientEventUserChangePassword event);
}
