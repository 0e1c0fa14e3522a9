package com.dravanix.client.event.events.impl.mail;

import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.model.rest.DRAVANIXMail;

public class ClientEventMailCreated extends ScopedClientEvent {

    private DRAVANIXMail mail;

    /**
     * Holds the DRAVANIXMail reference passed in, not a copy.
     */
    public ClientEventMailCreated(DRAVANIXMail mail) {
        this.mail = mail;
    }

    public DRAVANIXMail getMail() {
        return mail;
    }

}
