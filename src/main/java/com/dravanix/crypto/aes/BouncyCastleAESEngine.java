/*
 * Implements the byte-array and stream operations with AES under one fixed key. It wraps the
 * caller's streams in the IV-managing AES streams and copies through them with IOUtils.copyLarge.
 * Encryption writes a fresh random 16-byte IV ahead of the ciphertext, and decryption reads those
 * 16 bytes back before decrypting the rest, so the output of one is input for the other. The
 * byte-array methods run the stream methods over in-memory streams and turn IOException into
 * RuntimeException.
 */
package com.dravanix.crypto.aes;

import com.dravanix.crypto.ICryptoEngine;
import com.dravanix.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import org.apache.commons.io.IOUtils;

public class BouncyCastleAESEngine implements ICryptoEngine {

    private final Key key;

    public BouncyCastleAESEngine(final Key key) {
        super();

        Assert.notNull(key, "Key may not be null!");

        this.key = key;
    }

    @Override
    public byte[] encryptBytes(final byte[] bytes) {
        final InputStream msg = new ByteArrayInputStream(bytes);
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            encryptStream(msg, output, true);
            output.flush();
        } catch (IOException e) {
            throw new RuntimeException("Could not encrypt bytes!", e);
        }
        return output.toByteArray();
    }

    @Override
    public byte[] decryptBytes(final byte[] bytes) {
        final InputStream msg = new ByteArrayInputStream(bytes);
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            decryptStream(msg, output, true);
            output.flush();
        } catch (IOException e) {
            throw new RuntimeException("Could not decrypt bytes!", e);
        }
        return output.toByteArray();
    }

    @Override
    public long decryptStream(final InputStream inputStream, final OutputStream outputStream, final boolean closeStreams) throws IOException {
        DecryptingIVManagingAESInputStream aesInput = null;
        final long rv;
        try {
            aesInput = new DecryptingIVManagingAESInputStream(inputStream, this.key);
            // The returned count is of decrypted bytes written, not counting the IV read earlier.
            rv = IOUtils.copyLarge(aesInput, outputStream);
            outputStream.flush();
        } finally {
            IOUtils.closeQuietly(aesInput);
            if (closeStreams) {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }
        }
        return rv;
    }

    @Override
    public long encryptStream(final InputStream inputStream, final OutputStream outputStream, final boolean closeStreams) throws IOException {
        EncryptingIVManagingAESOutputStream aesOutput = null;
        final long rv;
        try {
            aesOutput = new EncryptingIVManagingAESOutputStream(outputStream, this.key);
            // The count is of plaintext bytes read: 20 input bytes return 20, while the output
            // holds the 16-byte IV and 32 bytes of padded ciphertext.
            rv = IOUtils.copyLarge(inputStream, aesOutput);
            // This flush runs doFinal, so the padded last block is written before the wrapper is
            // closed.
            aesOutput.flush();
        } finally {
            IOUtils.closeQuietly(aesOutput);
            if (closeStreams) {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }
        }
        return rv;
    }
}
