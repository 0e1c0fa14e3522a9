/*
 * Subscribes to mail-loading events plus no-internet and SSL handshake failure events.
 * onEventFired gives each event to the base class first, then calls onMailLoading only when the
 * event is a ClientEventMailLoading.
 */
package com.dravanix.client.android.sdk.event.listeners.mail;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailLoading;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventMailLoadingListener extends ClientEventConnectionFailedListener {

    public ClientEventMailLoadingListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // ClientEventNoInternet and ClientEventSSLHandshakeFailed have no branch in onEventFired,
        // so delivering either one runs only the superclass handler.
        return new Class[]{ClientEventMailLoading.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        if (event instanceof ClientEventMailLoading) {
            onMailLoading((ClientEventMailLoading) event);
        }
    }

    /**
     * Subclasses receive the event already cast here; no other subscribed type ever reaches this
     * method.
     */
    public abstract void onMailLoading(ClientEventMailLoading event);

}
