/*
 * REST folder node, read as FolderREST, with encryption, publishing, security level and owner.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.FolderREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = FolderREST.class)
public interface DRAVANIXFolder extends DRAVANIXNode {
    boolean isEncrypted();

    boolean isPublished();

    int getSecurityLevel();

    DRAVANIXUser getOwner();

    @Override
    String getUuid();

    /**
     * Boxed Long, so the value can be null.
     */
    Long getCreatedDate();
}
