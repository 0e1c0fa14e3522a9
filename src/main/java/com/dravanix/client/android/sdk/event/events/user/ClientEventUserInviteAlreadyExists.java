/*
 * A failed event in every case, built only with the email address whose invitation already exists
 * so listeners can report it.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventUserInviteAlreadyExists extends ClientEventBase {

    private final String email;

    public ClientEventUserInviteAlreadyExists(String email){
        super(false);
        this.email = email;
    }

    public String getEmail(){
        return email;
    }

}
