/*
 * Encrypts written data and puts a fresh random 16-byte IV in front of it. getIv runs when the
 * first write builds the cipher; it draws the IV from a SecureRandom and writes it to the wrapped
 * stream before any ciphertext.
 */
package com.dravanix.crypto.aes;

import com.dravanix.util.CryptoUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public class EncryptingIVManagingAESOutputStream extends BouncyCastleAESCipherOutputStream {

    public static final int DEFAULT_BUF_LEN = 4096;

    public static final int IV_LENGTH = 16;

    public EncryptingIVManagingAESOutputStream(final OutputStream output, final Key key) {
        super(output, Cipher.ENCRYPT_MODE, key, DEFAULT_BUF_LEN, null);
    }

    @Override
    public byte[] getIv() {
        try {
            final byte[] rv = new byte[IV_LENGTH];
            final SecureRandom r = CryptoUtil.getInstance().createSecureRandom();
            r.nextBytes(rv);

            final OutputStream targetStream = getTargetStream();
            // The IV goes out unencrypted so the decrypting stream can read it back as its first
            // 16 bytes.
            targetStream.write(rv, 0, rv.length);

            return rv;
        } catch (IOException e) {
            throw new RuntimeException("Could not create BC cipher!", e);
        }
    }
}
