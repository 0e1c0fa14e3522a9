/*
 * Reports which of the queried usernames exist and which do not, as two lists fixed at
 * construction.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

import java.util.ArrayList;
import java.util.List;

public class ClientEventUserCheck extends ClientEventBase {

    private final ArrayList<String> existingUsers;
    private final ArrayList<String> notExistingUsers;

    /**
     * Both lists stay null here, so listeners must null-check before iterating rather than expect
     * empty lists.
     */
    public ClientEventUserCheck(){
        super(false);
        this.existingUsers = null;
        this.notExistingUsers = null;
    }

    public ClientEventUserCheck(boolean isSuccessful, ArrayList<String> existingUsers, ArrayList<String> notExistingUsers) {
        super(isSuccessful);
        this.existingUsers = existingUsers;
        this.notExistingUsers = notExistingUsers;
    }

    /**
     * Returns the stored ArrayList itself typed as List, so changes a caller makes to it show up
     * in this event.
     */
    public List<String> getExistingUsers(){
        return existingUsers;
    }

    public List<String> getNotExistingUsers(){
        return notExistingUsers;
    }
}
