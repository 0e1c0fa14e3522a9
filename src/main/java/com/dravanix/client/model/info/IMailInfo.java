package com.dravanix.client.model.info;

import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.DRAVANIXMail;

/**
 * The mail model plus the attachment listing, which is kept apart from the copied mail fields.
 */
public interface IMailInfo extends DRAVANIXMail
{
    /**
     * @return the attachments.
     */
    public DRAVANIXFolderChildren getAttachments();
    
    /**
     * Sets the attachments.
     * @param attachments The attachments.
     */
    public void setAttachments( DRAVANIXFolderChildren attachments );
}
