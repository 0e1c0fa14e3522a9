/*
 * Reports the result of a password change, keeping the username and password given to the
 * three-argument constructor so listeners can read them back.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventUserChangePassword extends ClientEventBase {

    private final String password;
    private final String username;

    public ClientEventUserChangePassword(){
        super(false);
        this.password = null;
        this.username = null;
    }

    public ClientEventUserChangePassword(boolean isSuccessful, String username, String password) {
        super(isSuccessful);
        this.password = password;
        this.username = username;
    }

    /**
     * The flag is passed through as given rather than forced to false, so an event can carry both
     * an exception and a true flag; username and password stay null here.
     */
    public ClientEventUserChangePassword(boolean isSuccessful, Exception e) {
        super(isSuccessful, e);
        this.password = null;
        this.username = null;
    }

    public String getPassword(){
        return password;
    }

    public String getUsername(){
        return username;
    }
}
