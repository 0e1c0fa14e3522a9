/*
 * Reports whether setting a password succeeded; the no-argument constructor yields a failed event,
 * and nothing else is stored.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventUserSetPassword extends ClientEventBase {

    public ClientEventUserSetPassword(){
        super(false);
    }

    public ClientEventUserSetPassword(boolean isSuccessful) {
        super(isSuccessful);
    }

}
