package com.dravanix.crypto.rsa;

import com.dravanix.crypto.ICryptoEngine;
import com.dravanix.util.Assert;
import com.dravanix.util.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

/**
 * An RSA engine. Note: this implementation is not thread safe!
 * 
 */
public class DefaultRSAEngine implements ICryptoEngine {

	/**
	 * Mode flags for getCipher, which keeps one cached cipher per direction.
	 */
	private static final boolean MODE_ENCRYPT = true;

	private static final boolean MODE_DECRYPT = false;

	public static final String RSA_WITH_PADDING = "RSA/None/PKCS1Padding";

	private final Key key;

	private Cipher encryptionCipher;
	private Cipher decryptionCipher;

	/**
	 * Creates a new engine using the specified key.
	 * 
	 * @param key
	 *            The key to en/decrypt
	 */
	public DefaultRSAEngine(Key key) {
		Assert.notNull(key, "Key may not be null!");
		this.key = key;
	}

	@Override
	public long decryptStream(InputStream in, OutputStream out,
			boolean closeStreams) throws IOException {
		// Only whole byte arrays are handled; callers must use encryptBytes and decryptBytes.
		throw new UnsupportedOperationException(
				"Stream decryption is not supported by this RSA implementation!");
	}

	@Override
	public long encryptStream(InputStream in, OutputStream out,
			boolean closeStreams) throws IOException {
		throw new UnsupportedOperationException(
				"Stream encryption is not supported by this RSA implementation!");
	}

	/**
	 * Ciphers are created on first use and then reused. This shared state is why the engine is not
	 * thread safe.
	 */
	private Cipher getCipher(boolean mode) {
		Cipher c = null;
		if (mode == MODE_ENCRYPT) {
			if (encryptionCipher == null) {
				encryptionCipher = createCipher(Cipher.ENCRYPT_MODE);
			}
			c = encryptionCipher;
		} else if (mode != MODE_ENCRYPT) {
			if (decryptionCipher == null) {
				decryptionCipher = createCipher(Cipher.DECRYPT_MODE);
			}
			c = decryptionCipher;
		} else
			throw new IllegalArgumentException("Encryption mode [" + mode
					+ "] not supported!");

		return c;
	}

	/**
	 * Returns always a new cipher
	 */
	private Cipher createCipher(int cipherMode) {
		return CryptoUtil.getInstance().createCipher(RSA_WITH_PADDING, key,
				cipherMode);
	}

	@Override
	public byte[] encryptBytes(byte[] contents) {
		// The input is Base64 encoded before encryption; decryptBytes reverses this after
		// decrypting.
		try {
			// the contents are base64 encoded before encryption
			byte[] unencryptedBytes = CryptoUtil.getInstance()
					.encodeToBase64(contents).getBytes();

			Cipher c = getCipher(MODE_ENCRYPT);
			// the modulus' byte array carries an extra sign byte
			int k = ((RSAKey) key).getModulus().toByteArray().length - 1;
			// k is the modulus length in bytes: a 2048-bit modulus gives a 257-byte array, so k =
			// 256. PKCS#1 v1.5 padding takes 11 bytes, which leaves 245 data bytes per block.
			int paddingSize = 11;
			int blockOffset = 0;
			int sourceOffset = 0;

			// because the block size for RSA must be less than key length, we
			// need to split the input into blocks of at most k - paddingSize
			// bytes. sourceOffset consumes the unencryptedBytes array while in
			// parallel blockOffset fills the result byte array with the
			// encrypted data.
			int minRequiredBytes = (unencryptedBytes.length - 1)
					/ (k - paddingSize) + 1;

			// we allocate enough bytes :)
			byte[] result = new byte[k * minRequiredBytes];

			// Example: 500 Base64 bytes with k = 256 give (499 / 245) + 1 = 3 blocks and a
			// 768-byte result. An empty input still yields one block.
			for (int i = 0; i < minRequiredBytes; i++) {
				if (i < minRequiredBytes - 1) {
					// doFinal resets the cipher, so the same instance serves every block; each
					// full block moves sourceOffset on by k - 11.
					blockOffset += c.doFinal(unencryptedBytes, sourceOffset,
							k - paddingSize, result, blockOffset);
					sourceOffset += (k - paddingSize);
				} else {
					// last block: encrypt the remaining bytes
					c.doFinal(unencryptedBytes, sourceOffset,
							unencryptedBytes.length - sourceOffset, result,
							blockOffset);
				}
			}
			return result;

		} catch (Exception ex) {
			// Every checked crypto or encoding failure surfaces as an unchecked exception.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public byte[] decryptBytes(byte[] encryptedBytes) {
		try {
			Cipher c = getCipher(MODE_DECRYPT);
			byte[] result = null;

			// see explanation at encrypt method
			int blocksize = ((RSAKey) key).getModulus().toByteArray().length - 1;
			// Counts whole k-byte ciphertext blocks; the last doFinal also takes any bytes beyond
			// them. Each decrypted block is shorter than k, so the buffer has room.
			int minRequiredBytes = (encryptedBytes.length / blocksize);
			result = new byte[minRequiredBytes * blocksize];

			// appending the bytes onto the result byte array is much too slow,
			// so we use a sourceOffset and a resultOffset which keep track
			// where to fetch or where to put the bytes
			int resultOffset = 0;
			int sourceOffset = 0;
			for (int i = 0; i < minRequiredBytes; i++) {
				if (i < minRequiredBytes - 1) {
					resultOffset += c
							.doFinal(encryptedBytes, sourceOffset, blocksize,
									result, resultOffset);
					sourceOffset += blocksize;
				} else {
					resultOffset += c.doFinal(encryptedBytes, sourceOffset,
							encryptedBytes.length - sourceOffset, result,
							resultOffset);
				}
			}

			// The buffer is longer than the plaintext and its unused tail stays zero. trim() drops
			// those NUL characters before Base64 decoding.
			String base64Text = new String(result);
			result = CryptoUtil.getInstance().decodeFromBase64(
					base64Text.trim());

			return result;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
