/*
 * Scoped event holding the passed DRAVANIXMail reference directly, so later changes to that object
 * are visible through getMail.
 */
package com.dravanix.client.event.events.impl.mail;

import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.model.rest.DRAVANIXMail;

public class ClientEventMailLoaded extends ScopedClientEvent {

    private DRAVANIXMail mail;

    public ClientEventMailLoaded(DRAVANIXMail mail) {
        this.mail = mail;
    }

    public DRAVANIXMail getMail() {
        return mail;
    }

}
