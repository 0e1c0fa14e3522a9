/*
 * Login result event. The no-argument constructor yields a failed event, and the other takes the
 * outcome.
 */
package com.dravanix.client.android.sdk.event.events.base;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventLogin extends ClientEventBase {

    public ClientEventLogin()
    {
        super(false);
    }

    public ClientEventLogin(final boolean isSuccessful)
    {
        super(isSuccessful);
    }
}
