package com.dravanix.file.segment;

import com.dravanix.crypto.aes.DecryptingIVManagingAESInputStream;
import com.dravanix.util.Assert;

import java.io.InputStream;
import java.security.Key;

/**
 * A {@link FileBuilder} that will use a {@link DecryptingIVManagingAESInputStream} on
 * every segment before assembling them.
 * 
 *
 */
public class DecryptingFileBuilder extends FileBuilder {

	private Key secretKey;

	public DecryptingFileBuilder(Key secretKey) {
		// Fails at construction rather than on the first segment when no key is given.
		Assert.notNull(secretKey, "A SecretKey is required in order to decrypt all segments!");
		this.secretKey = secretKey;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream createInputStream(InputStream stream) {
		// A new stream per segment, so each segment is decrypted on its own with the same key.
		return new DecryptingIVManagingAESInputStream(stream, secretKey);
	}

}
