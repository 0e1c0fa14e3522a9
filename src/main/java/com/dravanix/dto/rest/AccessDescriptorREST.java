/*
 * Carries one access grant as a REST data object, tying an access key to the UUID of the user it
 * is issued for, that user's public key hash and the UUID of the item it opens. Values are filled
 * one by one through setters and read back through the DRAVANIXAccessDescriptor getters.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXAccessDescriptor;

public class AccessDescriptorREST extends ObjectREST implements DRAVANIXAccessDescriptor {

	private static final long serialVersionUID = 6728693849755874040L;
	private String accessKey;
	private String accessibleUuid;
	private String publicKeyHash;
	private String userUuid;


	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	@Override
	public String getUserUuid() {
		return this.userUuid;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	@Override
	public String getAccessKey() {
		return this.accessKey;
	}

	public void setPublickKeyHash(String publicKeyHash) {
		this.publicKeyHash = publicKeyHash;
	}

	@Override
	public String getPublicKeyHash() {
		return this.publicKeyHash;
	}

	public void setAccessibleUuid(String accessibleUuid) {
		this.accessibleUuid = accessibleUuid;
	}

	@Override
	public String getAccessibleUuid() {
		return this.accessibleUuid;
	}

}
