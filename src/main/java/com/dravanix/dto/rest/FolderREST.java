/*
 * Describes a folder node for REST replies, adding to NodeREST its creation time, encryption and
 * publication flags, security level and owner.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.DRAVANIXUser;

public class FolderREST extends NodeREST implements DRAVANIXFolder {

	private static final long serialVersionUID = 888667207188728133L;

	/**
	 * A boxed Long, so it stays null until set, while the primitive fields below default to false
	 * or 0.
	 */
	private Long createdDate;
    private boolean encrypted;
    private int securityLevel;
    private boolean published;
    /**
     * The field is declared with the interface type, so getOwner returns it directly without a
     * cast.
     */
    private DRAVANIXUser owner;

    @Override
    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public boolean isEncrypted() {
    	return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
    	this.encrypted = encrypted;
    }

    @Override
    public int getSecurityLevel() {
    	return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
    	this.securityLevel = securityLevel;
    }

    @Override
	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

    @Override
    public DRAVANIXUser getOwner() {
    	return owner;
    }

    /**
     * Accepts only UserREST, although getOwner returns the wider DRAVANIXUser.
     */
    public void setOwner(UserREST owner) {
    	this.owner = owner;
    }
}
