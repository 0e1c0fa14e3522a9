/*
 * Scoped event holding a DRAVANIXMail reference exactly as passed, with no copy made; its scope is
 * null until set.
 */
package com.dravanix.client.event.events.impl.mail;

import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.model.rest.DRAVANIXMail;

public class ClientEventMailAttachmentsUploaded extends ScopedClientEvent {

    private DRAVANIXMail mail;

    public ClientEventMailAttachmentsUploaded(DRAVANIXMail mail) {
        this.mail = mail;
    }

    public DRAVANIXMail getMail() {
        return mail;
    }

}
