/*
 * Reports whether phone verification succeeded; it carries only the success flag held by
 * ClientEventBase.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventUserPhoneVerify extends ClientEventBase {

    public ClientEventUserPhoneVerify(boolean isSuccessful) {
        super(isSuccessful);
    }

}
