/*
 * Carries a user's private key in encrypted form as a string, together with the UUID of the user
 * it belongs to. The class only stores what its setters are given and never encrypts or decrypts
 * anything.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXPrivateKey;

public class PrivateKeyREST extends ObjectREST implements DRAVANIXPrivateKey {

	private static final long serialVersionUID = -8969114012060366537L;

	private String encryptedPrivateKey;
	private String userUuid;

	@Override
	public String getEncryptedPrivateKey() {
		return encryptedPrivateKey;
	}

	@Override
	public String getUserUuid() {
		return userUuid;
	}

	public void setEncryptedPrivateKey(String encryptedPrivateKey) {
		this.encryptedPrivateKey = encryptedPrivateKey;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

}
