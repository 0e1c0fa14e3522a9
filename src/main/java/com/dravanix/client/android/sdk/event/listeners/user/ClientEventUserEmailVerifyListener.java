/*
 * Sends email-verification events to onUserEmailVerify after each event has first gone through the
 * base class. The no-internet and SSL handshake failure classes in the subscription list have no
 * branch of their own here.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserEmailVerify;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserEmailVerifyListener extends ClientEventConnectionFailedListener {

    public ClientEventUserEmailVerifyListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // The array is rebuilt on every call and holds exactly three classes.
        return new Class[]{ClientEventUserEmailVerify.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // Only this type is cast; for the other two subscribed types onEventFired ends after the
        // superclass call.
        if (event instanceof ClientEventUserEmailVerify) {
            onUserEmailVerify((ClientEventUserEmailVerify) event);
        }
    }

    /**
     * Called at most once per delivered event, with the event already cast.
     */
    public abstract void onUserEmailVerify(ClientEventUserEmailVerify event);

}
