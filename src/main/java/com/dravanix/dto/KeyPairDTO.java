/*
 * Holds three strings for transfer: the public key, encryptedPrivateKey and
 * secuPassGenerationSalt. Each has a plain getter and setter with no checks, so any of them may be
 * null.
 */
package com.dravanix.dto;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * KeyPair transfer object representing the pure contents of a KeyPair object
 * to be transferred to the client.
 * 
 */
public class KeyPairDTO implements Serializable {

	private static final long serialVersionUID = -3879845483489245364L;
	private String publicKey;
	private String encryptedPrivateKey;
	private String secuPassGenerationSalt;

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getEncryptedPrivateKey() {
		return encryptedPrivateKey;
	}

	/**
	 * Stores the value exactly as given; the annotation only marks this setter for Jackson
	 * deserialization.
	 */
	@JsonDeserialize
	public void setEncryptedPrivateKey(String encryptedPrivateKey) {
		this.encryptedPrivateKey = encryptedPrivateKey;
	}

	public String getSecuPassGenerationSalt() {
		return secuPassGenerationSalt;
	}

	public void setSecuPassGenerationSalt(String secuPassGenerationSalt) {
		this.secuPassGenerationSalt = secuPassGenerationSalt;
	}

}
