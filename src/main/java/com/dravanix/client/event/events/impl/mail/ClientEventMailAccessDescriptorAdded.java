/*
 * Scoped event pairing an accessibleUuid with an email address, both stored as passed and exposed
 * only through getters. Of the mail events here, it alone declares a serialVersionUID.
 */
package com.dravanix.client.event.events.impl.mail;

import com.dravanix.client.event.ScopedClientEvent;

public class ClientEventMailAccessDescriptorAdded extends ScopedClientEvent {

    private static final long serialVersionUID = 2354439513730614344L;

    private String accessibleUuid;

    private String email;

    public ClientEventMailAccessDescriptorAdded(String accessibleUuid, String email) {
        this.accessibleUuid = accessibleUuid;
        this.email = email;
    }

    public String getAccessibleUuid() {
        return accessibleUuid;
    }

    public String getEmail() {
        return email;
    }

}
