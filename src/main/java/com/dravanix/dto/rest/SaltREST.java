/*
 * Wraps one salt string for REST exchange, and the no-argument constructor leaves it null until
 * setSalt runs.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSalt;

public class SaltREST implements DRAVANIXSalt {

	private static final long serialVersionUID = -7458540188191624388L;

	private String salt;

	public SaltREST(String salt) {
		this.salt = salt;
	}

	public SaltREST() {
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	@Override
	public String getSalt() {
		return salt;
	}
}
