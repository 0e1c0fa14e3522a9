/*
 * Decrypts a stream that begins with its 16-byte IV. getIv, called from the superclass
 * constructor, reads those bytes off the wrapped stream, so decryption starts at the ciphertext
 * that follows.
 */
package com.dravanix.crypto.aes;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;

public class DecryptingIVManagingAESInputStream extends BouncyCastleAESCipherInputStream {

    public static final int DEFAULT_BUF_LEN = 4096;

    public static final int IV_LENGTH = 16;

    public DecryptingIVManagingAESInputStream(final InputStream input, final Key key) {
        super(input, Cipher.DECRYPT_MODE, key, null);
    }

    @Override
    public byte[] getIv() {
        try {
            final byte[] rv = new byte[IV_LENGTH];
            final InputStream targetStream = getTargetStream();
            int off = 0;
            // Loops because one read may return fewer bytes than asked; if the stream ends first,
            // the unread tail of the IV stays zero.
            while (off < rv.length) {
                final int n = targetStream.read(rv, off, rv.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return rv;
        } catch (IOException e) {
            throw new RuntimeException("Could not create BC cipher!", e);
        }
    }
}
