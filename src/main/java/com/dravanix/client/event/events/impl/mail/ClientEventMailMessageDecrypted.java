/*
 * Scoped event holding a DRAVANIXMail reference; it has the same shape as the other mail events
 * and differs only by type.
 */
package com.dravanix.client.event.events.impl.mail;

import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.model.rest.DRAVANIXMail;

public class ClientEventMailMessageDecrypted extends ScopedClientEvent {

    private DRAVANIXMail mail;

    public ClientEventMailMessageDecrypted(DRAVANIXMail mail) {
        this.mail = mail;
    }

    public DRAVANIXMail getMail() {
        return mail;
    }

}
