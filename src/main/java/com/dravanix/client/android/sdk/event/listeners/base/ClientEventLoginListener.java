/*
 * Extends the connection-failure listener with login and app-obsolete events, so one subclass
 * handles the whole login outcome through four abstract callbacks. onEventFired first lets the
 * parent route connection failures, then checks for the two added types.
 */
package com.dravanix.client.android.sdk.event.listeners.base;

import com.dravanix.client.android.sdk.event.events.ClientEventAppObsolete;
import com.dravanix.client.android.sdk.event.events.base.ClientEventLogin;
import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventLoginListener extends ClientEventConnectionFailedListener {

    public ClientEventLoginListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    /**
     * Replaces rather than extends the parent's list, which is why the two connection-failure
     * types appear here again alongside login and obsolete.
     */
    public Class<IClientEvent>[] getEventTypes() {
        return new Class[]{
                ClientEventLogin.class,
                ClientEventNoInternet.class,
                ClientEventSSLHandshakeFailed.class,
                ClientEventAppObsolete.class
        };
    }

    public void onEventFired(IClientEvent event) {
        // Calling the parent first routes no-internet and SSL-handshake failures to their
        // handlers; the checks below then handle only login and obsolete events.
        super.onEventFired(event);
        if (event instanceof ClientEventLogin) {
            onLogin((ClientEventLogin) event);
        }
        else if (event instanceof ClientEventAppObsolete) {
            onObsolete((ClientEventAppObsolete) event);
        }
    }

    public abstract void onLogin(ClientEventLogin event);
    public abstract void onObsolete(ClientEventAppObsolete event);

}
