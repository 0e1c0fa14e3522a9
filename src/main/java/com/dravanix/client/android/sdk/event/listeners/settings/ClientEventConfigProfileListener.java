/*
 * Forwards config-profile events to onConfigProfile once the base class has seen them. It also
 * subscribes to no-internet and SSL handshake failure events, which this class itself does not
 * branch on.
 */
package com.dravanix.client.android.sdk.event.listeners.settings;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.settings.ClientEventConfigProfile;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventConfigProfileListener extends ClientEventConnectionFailedListener {

    public ClientEventConfigProfileListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // A fresh array is returned on every call, so one caller cannot change the array another
        // caller receives.
        return new Class[]{ClientEventConfigProfile.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        if (event instanceof ClientEventConfigProfile) {
            onConfigProfile((ClientEventConfigProfile) event);
        }
    }

    /**
     * Receives only ClientEventConfigProfile instances, already cast, after the superclass handler
     * has run.
     */
    public abstract void onConfigProfile(ClientEventConfigProfile event);
}
