package com.dravanix.client.event.events.impl.mail;

import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.client.model.info.IMailInfo;

/**
 * Unlike the other mail events, this one carries an IMailInfo instead of an DRAVANIXMail.
 */
public class ClientEventMailAttachmentsLoaded extends ScopedClientEvent {

    private IMailInfo mail;

    public ClientEventMailAttachmentsLoaded(IMailInfo mail) {
        this.mail = mail;
    }

    public IMailInfo getMail() {
        return mail;
    }

}
