/*
 * Scoped event holding a DRAVANIXMail reference; listeners can tell it apart from the other mail
 * events only by its class.
 */
package com.dravanix.client.event.events.impl.mail;

import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.model.rest.DRAVANIXMail;

public class ClientEventMailSent extends ScopedClientEvent {

    private DRAVANIXMail mail;

    public ClientEventMailSent(DRAVANIXMail mail) {
        this.mail = mail;
    }

    public DRAVANIXMail getMail() {
        return mail;
    }

}
