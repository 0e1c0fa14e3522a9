/*
 * Splits mail-sending events into a completion hook and a progress hook, and every delivered event
 * passes through the base class before either hook runs. getEventTypes lists four subscribed
 * classes, and only the two mail-send classes are dispatched here.
 */
package com.dravanix.client.android.sdk.event.listeners.mail;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailSend;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailSendProgress;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventMailSentListener extends ClientEventConnectionFailedListener {
    public ClientEventMailSentListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        return new Class[]{ClientEventMailSend.class, ClientEventMailSendProgress.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        // The else-if makes the two hooks exclusive for each event, so an instance of both classes
        // would reach only onMailSent.
        if (event instanceof ClientEventMailSend) {
            onMailSent((ClientEventMailSend) event);
        } else if (event instanceof ClientEventMailSendProgress) {
            onMailSendProgress((ClientEventMailSendProgress) event);
        }
    }

    public abstract void onMailSent(ClientEventMailSend event);

    /**
     * Called for each ClientEventMailSendProgress delivered, after the superclass handler; nothing
     * in this class limits how often it runs.
     */
    public abstract void onMailSendProgress(ClientEventMailSendProgress event);
}
