/*
 * Reports a user creation attempt, holding the new user's uuid and email when the three-argument
 * constructor supplies them.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventUserCreate extends ClientEventBase {

    private final String email;
    private final String uuid;

    public ClientEventUserCreate(){
        super(false);
        this.email = null;
        this.uuid = null;
    }

    public ClientEventUserCreate(boolean isSuccessful) {
        super(isSuccessful);
        this.email = null;
        this.uuid = null;
    }

    public ClientEventUserCreate(boolean isSuccessful, String uuid, String email) {
        super(isSuccessful);
        this.email = email;
        this.uuid = uuid;
    }

    /**
     * Derived purely from the success flag, so any failed creation, whatever its cause, reads as
     * already registered; for example new ClientEventUserCreate(false) returns true here.
     */
    public boolean isUserAlreadyRegistered() {
        return !isSuccessful();
    }

    public String getEmail(){
        return email;
    }

    public String getUUID(){
        return uuid;
    }

}
