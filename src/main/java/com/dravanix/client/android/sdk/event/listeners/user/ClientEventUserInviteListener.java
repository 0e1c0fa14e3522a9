/*
 * Reports two invite outcomes, completed and already-existing, through separate hooks after the
 * base class has first received each event. getEventTypes subscribes to both outcome classes plus
 * no-internet and SSL handshake failure. onEventFired dispatches only the two outcome classes,
 * testing them by instanceof.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteAlreadyExists;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserInviteCompleted;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserInviteListener extends ClientEventConnectionFailedListener {
    public ClientEventUserInviteListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        return new Class[]{ClientEventUserInviteCompleted.class,
                ClientEventUserInviteAlreadyExists.class,
                ClientEventNoInternet.class,
                ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // Completed is tested first. Because of the else-if, an event that is an instance of both
        // classes calls only onUsersInviteCompleted.
        if (event instanceof ClientEventUserInviteCompleted) {
            onUsersInviteCompleted((ClientEventUserInviteCompleted) event);
        } else if (event instanceof ClientEventUserInviteAlreadyExists) {
            onUserAlreadyExists((ClientEventUserInviteAlreadyExists) event);
        }
    }

    /**
     * Receives the completed-invite event already cast, after the superclass handler.
     */
    public abstract void onUsersInviteCompleted(ClientEventUserInviteCompleted event);

    /**
     * Called for ClientEventUserInviteAlreadyExists events that did not match the completed check,
     * after the superclass handler.
     */
    public abstract void onUserAlreadyExists(ClientEventUserInviteAlreadyExists event);

}
