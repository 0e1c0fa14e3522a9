/*
 * Reports whether resending the phone verification code succeeded, holding nothing beyond the
 * success flag kept by ClientEventBase.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventUserResendPhoneVerificationCode extends ClientEventBase {

    public ClientEventUserResendPhoneVerificationCode(boolean isSuccessful) {
        super(isSuccessful);
    }

}
