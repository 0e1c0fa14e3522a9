/*
 * Builds a mail model that also carries its attachments, by copying fields one by one from an
 * existing mail into the inherited REST setters. The attachments are kept in a field of their own
 * and can be replaced later through setAttachments.
 */
package com.dravanix.client.model.info;

import com.dravanix.dto.rest.MailREST;
import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.DRAVANIXMail;

public class MailInfo extends MailREST implements IMailInfo
{
    private static final long serialVersionUID = 3620774049762638207L;
    private DRAVANIXFolderChildren attachments;
    
    public MailInfo( DRAVANIXMail mail, DRAVANIXFolderChildren children )
    {
        // The mail must not be null, as its getters are called right away; only these fields are
        // copied, so any other field keeps what the inherited constructor set.
        setUuid( mail.getUuid() );
        setCreatedDate( mail.getCreatedDate() );
        setEncrypted( mail.isEncrypted() );
        setSubject( mail.getSubject() );
        setSentDate( mail.getSentDate() );
        setToRecipients( mail.getToRecipients() );
        setCcRecipients( mail.getCcRecipients() );
        setBccRecipients( mail.getBccRecipients() );
        setBody( mail.getBody() );
        setFolderUuid( mail.getFolderUuid() );
        setFrom( mail.getFrom() );
        setAttachments( children );
        setExpirationPeriod( mail.getExpirationPeriod() );
    }

    /**
     * @return the attachments
     */
    public DRAVANIXFolderChildren getAttachments()
    {
        return attachments;
    }

    /**
     * @param attachments the attachments to set
     */
    public void setAttachments( DRAVANIXFolderChildren attachments )
    {
        this.attachments = attachments;
    }
    
}
