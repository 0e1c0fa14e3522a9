/*
 * Reports the result of a user update, carrying the updated user only when the two-argument
 * constructor supplies one.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;
import com.dravanix.model.rest.DRAVANIXUser;

public class ClientEventUserUpdated extends ClientEventBase {

    private final DRAVANIXUser user;

    /**
     * Default form is a failed event with no user, so getUser returns null.
     */
    public ClientEventUserUpdated(){
        super(false);
        this.user = null;
    }

    public ClientEventUserUpdated(boolean isSuccessful) {
        super(isSuccessful);
        this.user = null;
    }

    public ClientEventUserUpdated(boolean isSuccessful, DRAVANIXUser user) {
        super(isSuccessful);
        this.user = user;
    }

    public DRAVANIXUser getUser(){
        return user;
    }

}
