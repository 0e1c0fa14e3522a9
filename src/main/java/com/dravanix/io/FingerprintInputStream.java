package com.dravanix.io;

import com.dravanix.util.HashUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Fingerprint version of a <code>java.io.InputStream</code>
 *
 * Calculates a message digest (fingerprint/hash) for the data which is read from the underlying input stream.
 */
public class FingerprintInputStream extends InputStream {

    private byte[] digest;

    private boolean digestUpdated;
    private MessageDigest messageDigest;
    private DigestInputStream digestStream;
    private String digestType;

    /**
     * Throws RuntimeException if no provider supports digestType. Bytes are digested only if they
     * are read through this wrapper, not through the wrapped stream.
     */
    public FingerprintInputStream(InputStream is, String digestType) {
        try {
            messageDigest = MessageDigest.getInstance(digestType);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not create [" + digestType + "] digest. " +
                    "Bouncycastle/Java not initialized?", e);
        }
        digestStream = new DigestInputStream(is, messageDigest);
        this.digestType = digestType;
    }

    public int read() throws IOException {
        digestUpdated = true;
        return digestStream.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        digestUpdated = true;
        return digestStream.read(b, off, len);
    }

    public int read(byte[] b) throws IOException {
        digestUpdated = true;
        return digestStream.read(b);
    }

    public void close() throws IOException {
        digestStream.close();
    }

    /**
     * Returns the message digest of the data which has been read from the underlying input stream.
     */
    public byte[] getHash() {
        // MessageDigest.digest() resets the digest. The result is cached until the next read, and
        // a later hash then covers only bytes read since the previous call. Returns the digest of
        // empty data if nothing has been read.
        if (digestUpdated || digest == null) {
            digest = messageDigest.digest();
            digestUpdated = false;
        }
        return digest;
    }

    /**
     * Returns the message digest of the data which has been read from the underlying input stream,
     * as a hex-encoded String.
     */
    public String getHashString() {
        return HashUtil.addHashType(new String(Hex.encodeHex(getHash())), digestType);
    }
}
