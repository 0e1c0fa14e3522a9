/*
 * Looks up the recipient's public key by email address; the base class then encrypts the access
 * key with it and registers the result on the server.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.rest.call.KeyPublicEmailGetApiCall;

import java.security.Key;

public class AccessKeyForUserEmailCreationComposite extends BaseAccessKeyCreationComposite {

	private final String userEmail;

	public AccessKeyForUserEmailCreationComposite(String accessibleUuid, String userEmail, Key accessKey) {
		super(accessibleUuid, accessKey);
		this.userEmail = userEmail;
	}

	@Override
	protected KeyPublicEmailGetApiCall createFindPublicKeyApiCall() {
		return new KeyPublicEmailGetApiCall(userEmail);
	}
}
