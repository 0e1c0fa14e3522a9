/*
 * REST mail message, read as MailREST, with a sender, three recipient lists, subject, body, folder
 * uuid and encryption flag.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.MailREST;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = MailREST.class)
public interface DRAVANIXMail extends DRAVANIXObject {
    boolean isEncrypted();

    String getSubject();

    String getFrom();

    List<String> getToRecipients();

    List<String> getCcRecipients();

    List<String> getBccRecipients();

    /**
     * The dates and the expiration period are boxed Longs and may be null.
     */
    Long getCreatedDate();

    Long getSentDate();

    String getFolderUuid();

    String getBody();

    Long getExpirationPeriod();
}
