/*
 * Listens for mail-delete events and for no-internet and SSL handshake failure events. Every event
 * goes to the base class first, and only mail-delete events are then passed on to the abstract
 * onMailDelete hook.
 */
package com.dravanix.client.android.sdk.event.listeners.mail;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailDelete;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventMailDeleteListener extends ClientEventConnectionFailedListener {

    public ClientEventMailDeleteListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // Only the first entry has its own hook below; the other two go no further than the
        // superclass call.
        return new Class[]{ClientEventMailDelete.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        if (event instanceof ClientEventMailDelete) {
            onMailDelete((ClientEventMailDelete) event);
        }
    }

    /**
     * Invoked after the superclass handler, once for each event that is an instance of
     * ClientEventMailDelete.
     */
    public abstract void onMailDelete(ClientEventMailDelete event);
}
