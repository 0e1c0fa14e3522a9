/*
 * Forwards resend-phone-verification-code events to onUserResendPhoneVerificationCode after
 * passing each event to the base class. The no-internet and SSL handshake failure classes it also
 * subscribes to reach only that superclass call.
 */
package com.dravanix.client.android.sdk.event.listeners.user;

import com.dravanix.client.android.sdk.event.events.base.ClientEventNoInternet;
import com.dravanix.client.android.sdk.event.events.base.ClientEventSSLHandshakeFailed;
import com.dravanix.client.android.sdk.event.events.user.ClientEventUserResendPhoneVerificationCode;
import com.dravanix.client.android.sdk.event.listeners.base.ClientEventConnectionFailedListener;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;

public abstract class ClientEventUserResendPhoneVerificationCodeListener extends ClientEventConnectionFailedListener {
    public ClientEventUserResendPhoneVerificationCodeListener(ClientEventScope eventScope) {
        super(eventScope);
    }

    @Override
    public Class<IClientEvent>[] getEventTypes() {
        // Adding a class to this array without a matching branch below would leave that class to
        // the superclass call alone.
        return new Class[]{ClientEventUserResendPhoneVerificationCode.class, ClientEventNoInternet.class, ClientEventSSLHandshakeFailed.class};
    }

    @Override
    public void onEventFired(IClientEvent event) {
        super.onEventFired(event);
        if (event instanceof ClientEventUserResendPhoneVerificationCode) {
            onUserResendPhoneVerificationCode((ClientEventUserResendPhoneVerificationCode) event);
        }
    }


    /**
     * Invoked once for each matching event, with the event already cast, after the superclass
     * handler.
     */
    public abstract void onUserResendPhoneVerificationCode(ClientEventUserResendPhoneVerificationCode event);
}
