package com.dravanix.io;

import com.dravanix.util.HashUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Fingerprint version of a <code>java.io.OutputStream</code>
 *
 * Calculates a message digest (fingerprint/hash) for the data which is added to the receiver's underlying stream.
 */
public class FingerprintOutputStream extends FilterOutputStream {

    private byte[] digest;

    private boolean digestUpdated;
    private String digestType;
    private MessageDigest messageDigest;


    /**
     * Throws RuntimeException if no provider supports digestType.
     */
    public FingerprintOutputStream(OutputStream os, String digestType) {
        super(os);
        this.digestType = digestType;
        try {
            messageDigest = MessageDigest.getInstance(digestType);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not create MD5 digest. Wrong Java version?", e);
        }
    }


    /*
     * Overwrite the three write()-methods of a FilterOutputStream
     * in order to digest the incoming bytes.
     */

    @Override
    public void write(int b) throws IOException {
        // The byte is digested only after the underlying write succeeds, so a failed write leaves
        // the hash unchanged.
        out.write(b);
        // Only the low 8 bits count, matching what OutputStream.write(int) writes.
        messageDigest.update((byte)(b & 0xFF));
        digestUpdated = true;
    }

    /**
     * Overridden so the array goes out in one call. FilterOutputStream's default loops through
     * write(int), which would digest each byte there.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        messageDigest.update(b, off, len);
        digestUpdated = true;
    }

    /**
     * Writes directly instead of delegating to write(b, 0, b.length), so each byte is digested
     * exactly once.
     */
    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
        messageDigest.update(b);
        digestUpdated = true;
    }

    /**
     * Returns the message digest of the data which has been written to the underlying output stream.
     */
    public byte[] getHash() {
        // digest() resets the MessageDigest. Later writes then hash only bytes written since the
        // previous call. Returns the digest of empty data if nothing was written.
        if (digestUpdated || digest == null) {
            digest = messageDigest.digest();
            digestUpdated = false;
        }
        return digest;
    }

    /**
     * Returns the message digest of the data which has been written to the underlying output stream,
     * as a hex-encoded String.
     */
    public String getHashString() {
        return HashUtil.addHashType(new String(Hex.encodeHex(getHash())), digestType);
    }
}
