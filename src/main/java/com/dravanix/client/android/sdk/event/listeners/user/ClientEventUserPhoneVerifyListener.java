/*
 * Forwards phone-verification events to onUserPhoneVerify once the base class has handled them.
 * No-internet and SSL handshake failure events are subscribed as well and reach only that
 * superclass call.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserPhoneVerify;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserPhoneVerifyListener extends ClientEventConnectionFailedListener {
    public ClientEventUserPhoneVerifyListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // Of these three classes, only ClientEventUserPhoneVerify has a matching branch in
        // onEventFired.
        return new Class[]{ClientEventUserPhoneVerify.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // A null or unrelated event fails this test, so the hook is skipped.
        if (event instanceof ClientEventUserPhoneVerify) {
            onUserPhoneVerify((ClientEventUserPhoneVerify) event);
        }
    }

    /**
     * Runs after the superclass handler, with the event already cast.
     */
    public abstract void onUserPhoneVerify(ClientEventUserPhoneVerify event);

}
