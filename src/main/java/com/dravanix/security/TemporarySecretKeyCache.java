/*
 * Keeps a SecretKey together with a caller-supplied encrypted string of it; the constructor sets
 * both and only getters follow.
 */
package com.dravanix.security;

import javax.crypto.SecretKey;

public class TemporarySecretKeyCache {

	private SecretKey secretKey;

	private String encryptedSecretKey;

	public TemporarySecretKeyCache(String encryptedSecretKey, SecretKey secretKey) {
		this.secretKey = secretKey;
		this.encryptedSecretKey = encryptedSecretKey;
	}

	public String getEncryptedSecretKey() {
		return encryptedSecretKey;
	}

	public SecretKey getSecretKey() {
		return secretKey;
	}

}
