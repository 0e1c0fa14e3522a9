/*
 * Reports the result of an email verification, carrying the user object only when the two-argument
 * constructor receives one; the other constructors leave it null.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;
import com.dravanix.model.rest.DRAVANIXUser;

public class ClientEventUserEmailVerify extends ClientEventBase {

    private final DRAVANIXUser user;

    /**
     * Defaults to a failed event with no user.
     */
    public ClientEventUserEmailVerify(){
        super(false);
        this.user = null;
    }

    public ClientEventUserEmailVerify(boolean isSuccessful) {
        super(isSuccessful);
        this.user = null;
    }

    public ClientEventUserEmailVerify(boolean isSuccessful, DRAVANIXUser user) {
        super(isSuccessful);
        this.user = user;
    }

    public DRAVANIXUser getUser(){
        return user;
    }

}
