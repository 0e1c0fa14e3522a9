/*
 * Carries a user's public key, together with its hash and the UUID of the user who owns it, for
 * REST exchange.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXPublicKey;

public class PublicKeyREST extends ObjectREST implements DRAVANIXPublicKey {

	private static final long serialVersionUID = -6721982199841055018L;

	private String publicKey;
	private String publicKeyHash;
	private String userUuid;

	public PublicKeyREST() {}

	/**
	 * The arguments come in the order uuid, userUuid, publicKey, publicKeyHash, and only the first
	 * is handed to ObjectREST. Swapping the two UUID arguments would record the wrong user as the
	 * key's owner.
	 */
	public PublicKeyREST(String uuid, String userUuid, String publicKey, String publicKeyHash) {
		super(uuid);
		this.publicKey = publicKey;
		this.publicKeyHash = publicKeyHash;
		this.userUuid = userUuid;
	}

	@Override
	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	@Override
	public String getPublicKeyHash() {
		return publicKeyHash;
	}

	public void setPublicKeyHash(String publicKeyHash) {
		this.publicKeyHash = publicKeyHash;
	}

	@Override
	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

}
