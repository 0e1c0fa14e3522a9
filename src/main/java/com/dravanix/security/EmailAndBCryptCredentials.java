/*
 * Carries an email plus two password-derived secrets: an authentication string from a BCrypt hash
 * with one salt, and a key, derived with a second salt, that decrypts an encrypted private key to
 * PEM text.
 */
package com.dravanix.security;

import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SecuPassUtil;

import java.io.Serializable;
import java.security.Key;

public class EmailAndBCryptCredentials implements ICredentials, Serializable {

	private static final long serialVersionUID = -5196027031279676674L;

	private final String email;
	private final String authenticationSalt;
	private final String authenticationPassword;

	private String plaintextPassword;
	private Key secuPassKey;

	/**
	 * Derives authenticationPassword at once, so plaintextPassword and authenticationSalt must be
	 * assigned before generateAuthenticationPassword runs; the key stays null until
	 * setSecuPassGenerationSalt.
	 */
	public EmailAndBCryptCredentials(String email, String plaintextPassword, String authenticationSalt) {
		this.email = email;
		this.plaintextPassword = plaintextPassword;
		this.authenticationSalt = authenticationSalt;
		authenticationPassword = generateAuthenticationPassword();
	}

	public EmailAndBCryptCredentials(final String email, final String authenticationPassword, final Key secuPassKey) {
		this.email = email;
		this.plaintextPassword = null;
		this.authenticationSalt = null;
		this.authenticationPassword = authenticationPassword;
		this.secuPassKey = secuPassKey;
	}

	/**
	 * Needs the plaintext from the first constructor and clears it afterwards, so only the first
	 * call after that constructor sees a non-null password.
	 */
	public void setSecuPassGenerationSalt(String secuPassGenerationSalt) {
		secuPassKey = SecuPassUtil.createSecuPassAESKeyFromSecuPassKeyWithBCrypt(plaintextPassword, secuPassGenerationSalt);
		plaintextPassword = null;
	}

	public String getEmail() {
		return email;
	}

	public String getAuthenticationPassword() {
		return authenticationPassword;
	}

	public Key getSecuPassKey() {
		return secuPassKey;
	}

	/**
	 * Throws IllegalArgumentException when the input is null or empty, or when no key has been set
	 * yet.
	 */
	public String decryptPrivateKeyToPEM(String encryptedPrivateKey) throws Exception {
		Assert.notNullOrEmpty(encryptedPrivateKey, "Encrypted Private Key may not be null or empty!");
		Assert.notNull(secuPassKey, "SecuPassKey missing!");
		return SecuPassUtil.decryptPrivateKeyWithSecuPassAndConvertToPEMFormat(encryptedPrivateKey, secuPassKey);
	}

	private String generateAuthenticationPassword() {
		return HashUtil.extractActualHashValueFromBCryptHash(HashUtil
				.createBCryptHash(plaintextPassword, authenticationSalt));
	}
}
