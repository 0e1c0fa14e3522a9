/*
 * Wraps the Bouncy Castle authenticated key-transport recipient so the content key it unwraps with
 * the recipient's private key can be fetched directly: extractSecretKey is re-declared public and
 * delegates unchanged to the superclass.
 */
package com.dravanix.crypto.cms;

import java.security.Key;
import java.security.PrivateKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceKeyTransAuthenticatedRecipient;

/**
 * makes the secret key public
 *
 */
public class SecretKeyDecryptiongJceTransRecipient
	extends JceKeyTransAuthenticatedRecipient {

	public SecretKeyDecryptiongJceTransRecipient(PrivateKey recipientKey) {
		super(recipientKey);
	}

	@Override
	public Key extractSecretKey(AlgorithmIdentifier keyEncryptionAlgorithm,
			AlgorithmIdentifier encryptedKeyAlgorithm, byte[] encryptedKey)
			throws CMSException {
		return super.extractSecretKey(keyEncryptionAlgorithm,
				encryptedKeyAlgorithm, encryptedKey);
	}

}
