/*
 * Reports the end of an invitation run; the static factories pick a success event holding the
 * invited addresses or a failure event holding none. The private constructor limits outside
 * callers to those factories or the empty default.
 */
package com.dravanix.client.android.sdk.event.events.user;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

import java.util.Collections;
import java.util.List;

public class ClientEventUserInviteCompleted extends ClientEventBase {

    public static ClientEventUserInviteCompleted instanceForSuccess(List<String> successfullyInvitedEmails) {
        return new ClientEventUserInviteCompleted(true, successfullyInvitedEmails);
    }

    public static ClientEventUserInviteCompleted instanceForFailure() {
        // Stores null, not an empty list, so getSuccessfullyInvitedEmails here differs from the
        // no-argument form, which returns an empty list.
        return new ClientEventUserInviteCompleted(false, null);
    }

    private final List<String> successfullyInvitedEmails;

    public ClientEventUserInviteCompleted(){
        super(false);
        successfullyInvitedEmails = Collections.emptyList();
    }

    private ClientEventUserInviteCompleted(boolean success, List<String> successfullyInvitedEmails){
        super(success);
        this.successfullyInvitedEmails = successfullyInvitedEmails;
    }

    public List<String> getSuccessfullyInvitedEmails(){
        return successfullyInvitedEmails;
    }

}
