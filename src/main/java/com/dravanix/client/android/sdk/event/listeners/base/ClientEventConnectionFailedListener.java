/*
 * Listener base that subscribes to the no-internet and SSL-handshake-failed event types and routes
 * each fired event to a matching abstract handler, so subclasses implement only the two callbacks.
 * Its scope is kept by ClientEventListenerBase.
 */
package com.dravanix.client.android.sdk.event.listeners.base;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventConnectionFailedListener extends ClientEventListenerBase {

    public ClientEventConnectionFailedListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    /**
     * A raw Class array is returned as Class<IClientEvent>[], an unchecked conversion. A subclass
     * that overrides this replaces the list rather than adding to it, as ClientEventLoginListener
     * does by repeating both types.
     */
    public Class<IClientEvent>[] getEventTypes() {
        return new Class[]{
                ClientEventNoInternet.class,
                ClientEventSSLHandshakeFailed.class
        };
    }

    /**
     * Events of any other type fall through without effect, which lets subclasses call this first
     * and then test for their own types.
     */
    public void onEventFired(IClientEvent event) {
        if (event instanceof ClientEventNoInternet) {
            onNoInternet((ClientEventNoInternet)event);
        }
        else if (event instanceof ClientEventSSLHandshakeFailed){
            onSSLHandshakeFailed((ClientEventSSLHandshakeFailed)event);
        }
    }

    protected abstract void onNoInternet(ClientEventNoInternet event);

    protected abstract void onSSLHandshakeFailed(ClientEventSSLHandshakeFailed event);

}
