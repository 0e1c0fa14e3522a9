/*
 * Looks up the recipient's public key by user uuid, then lets the base class encrypt and register
 * the access key; unlike the email variant, it takes a SecretKey.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.rest.call.KeyPublicUuidGetApiCall;

import javax.crypto.SecretKey;

public class AccessKeyForUserUuidCreationComposite extends BaseAccessKeyCreationComposite {

	private final String userUuid;

	public AccessKeyForUserUuidCreationComposite(String accessibleUuid, String userUuid, SecretKey accessKey) {
		super(accessibleUuid, accessKey);
		this.userUuid = userUuid;
	}

	@Override
	protected KeyPublicUuidGetApiCall createFindPublicKeyApiCall() {
		return new KeyPublicUuidGetApiCall(userUuid);
	}
}
