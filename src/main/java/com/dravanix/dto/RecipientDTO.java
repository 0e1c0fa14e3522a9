/*
 * Describes a recipient by name, address and public key. When no hash is stored, the public-key
 * hash is computed on first request as a SHA-512 of the public key and then kept. Only the address
 * has a setter, and it rejects null or empty values.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IRecipient;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.StringUtil;

public class RecipientDTO extends BaseEntityDTO implements IRecipient {

	private static final long serialVersionUID = -1049782819752194955L;

	private String name;
	private String address;
	private String publicKey;
	private String publicKeyHash;
	private String publicKeyLock;
	private String userUuid;

	@Override
	public String getName() {
		return name;
	}

	public String getDisplayLabel() {
		return name;
	}

	@Override
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		Assert.notNullOrEmpty(address, "Address may not be null or empty!");
		this.address = address;
	}

	/**
	 * Returns the address, so toString gives null until an address is set.
	 */
	@Override
	public String toString() {
		return address;
	}

	@Override
	public String getPublicKey() {
		return publicKey;
	}

	/**
	 * Fills an empty hash only when a key exists; with no key it returns the stored value, which
	 * may be null or empty, rather than failing.
	 */
	@Override
	public String getPublicKeyHash() {
		if (StringUtil.isEmpty(publicKeyHash)
				&& StringUtil.isNotEmpty(publicKey)) {
			generatePublicKeyHash();
		}
		return publicKeyHash;
	}

	/**
	 * Overwrites any stored hash, and throws through Assert when no public key is set.
	 */
	@Override
	public void generatePublicKeyHash() {
		Assert.notNullOrEmpty(publicKey,
				"A public key must be set in order to generate its hash.");
		this.publicKeyHash = HashUtil.createSHA512(getPublicKey());
	}

	public String getUserUuid() {
		return userUuid;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return RecipientDTO.class;
	}

	@Override
	public String getPublicKeyLock() {
		return publicKeyLock;
	}

}
