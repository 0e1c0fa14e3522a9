/*
 * Encrypts or decrypts bytes as they are read from a wrapped stream, using BouncyCastle's AES in
 * CBC mode with padding. Each read pulls up to the requested count from the wrapped stream and
 * feeds it to the cipher. It appends the cipher output to an internal buffer and hands out as much
 * of that buffer as fits. When the wrapped stream ends, the cipher's final bytes are written
 * straight into the caller's array, and the stream reports end of data from then on. The IV comes
 * from getIv, which subclasses may override and which runs once, during construction.
 */
package com.dravanix.crypto.aes;

import com.dravanix.util.ArrayUtil;
import com.dravanix.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;

import org.apache.commons.io.input.ProxyInputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Benutzt einen Block Cipher mit CBC Betriebsmodus Achtung: Für diesen Stream gibt es zum Entschlüsseln kein skip
 */

public class BouncyCastleAESCipherInputStream extends ProxyInputStream {

    public static final int DEFAULT_BUF_LEN = 4096;

    public static final int IV_LENGTH = 16;

    private byte[] iv;

    private BufferedBlockCipher cipher;

    /**
     * Set once doFinal has run; every later read returns -1.
     */
    private boolean finished;

    /**
     * Becomes true on the first read that finds data or buffered bytes. A stream that ends before
     * that returns -1 without calling doFinal, so empty input gives empty output.
     */
    private boolean started;

    /**
     * Holds cipher output not yet handed to the caller because it exceeded the requested length.
     */
    private byte[] internalByteBuffer;

    private InputStream targetStream;

    public BouncyCastleAESCipherInputStream(final InputStream targetStream, final int cipherMode, final Key key, final byte[] iv) {
        super(targetStream);
        this.internalByteBuffer = new byte[0];
        this.finished = false;
        this.started = false;
        this.targetStream = targetStream;
        this.iv = iv;
        // The target stream must be assigned before this call, since a subclass getIv may read the
        // IV from it.
        this.cipher = createCipher(cipherMode, key);
    }

    private BufferedBlockCipher createCipher(final int cipherMode, final Key key) {

        final boolean forEncryption;
        // Maps javax.crypto Cipher mode constants to BouncyCastle's boolean direction; any other
        // mode is rejected.
        if (cipherMode == Cipher.DECRYPT_MODE) {
            forEncryption = false;
        } else if (cipherMode == Cipher.ENCRYPT_MODE) {
            forEncryption = true;
        } else {
            throw new IllegalArgumentException("The given cipher mode ['" + cipherMode + "'] is not supported!");
        }

        final AESEngine engine = new AESEngine();
        final CBCBlockCipher cipher = new CBCBlockCipher(engine);
        final PaddedBufferedBlockCipher paddedCipher = new PaddedBufferedBlockCipher(cipher);
        final KeyParameter keyParam = new KeyParameter(key.getEncoded());
        final byte[] iv = getIv();
        Assert.notNull(iv, "IV must not be null!");
        final ParametersWithIV parameterIV = new ParametersWithIV(keyParam, iv);
        paddedCipher.init(forEncryption, parameterIV);

        return paddedCipher;
    }

    @Override
    public long skip(final long n) throws IOException {
        throw new UnsupportedOperationException("Skip not supported by this stream since all bytes must be processed by cipher.");
    }

    @Override
    public int available() throws IOException {
        throw new UnsupportedOperationException("Available not supported by this stream since all bytes will be processed by cipher.");
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException("Method not supported because not tested");
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        int rv;
        if (!this.finished) {

            final byte bbuffer[] = new byte[len];
            rv = super.read(bbuffer, 0, len);

            if (rv == -1 && this.internalByteBuffer.length < 1) {
                if (this.started) {
                    // doFinal writes the cipher's last bytes at off and returns their count.
                    rv = doFinalInternal(b, off);
                }
            } else {
                this.started = true;
                // Pull Daten from Stream and process them
                if (rv > 0) {
                    // Sized with getUpdateOutputSize because the cipher can emit a different
                    // number of bytes than it was given while it buffers partial blocks.
                    final byte[] processed = new byte[this.cipher.getUpdateOutputSize(rv)];
                    final int decryptedBytes = this.cipher.processBytes(bbuffer, 0, rv, processed, 0);
                    mergeToInternalByteBuffer(processed, decryptedBytes);
                    rv = 0;
                } else {
                    rv = 0;
                }

                // Start writing
                final int maxAmountOfBytes = Math.min(len, this.internalByteBuffer.length);
                // Copies at most len bytes; with 40 buffered bytes and len 16, it copies 16 and
                // the next step keeps the other 24.
                for (; rv < maxAmountOfBytes; rv++) {
                    b[off + rv] = this.internalByteBuffer[rv];
                }

                // Clean Buffer
                if (rv < this.internalByteBuffer.length) {
                    this.internalByteBuffer = ArrayUtils.subarray(this.internalByteBuffer, rv, this.internalByteBuffer.length);
                } else {
                    this.internalByteBuffer = new byte[0];
                }

                // Set correct return value
                rv = rv > 0 ? rv : len > 0 ? read(b, off, len) : -1;
            }
        } else {
            rv = -1;
        }
        return rv;
    }

    private int doFinalInternal(final byte[] b) {
        return doFinalInternal(b, 0);
    }

    private int doFinalInternal(final byte[] b, final int off) {
        try {
            final int retVal = this.cipher.doFinal(b, off);
            this.finished = true;
            return retVal;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends only the first decryptedBytes of processed, since that array was sized for the
     * maximum possible output; a null buffer is treated as empty.
     */
    private void mergeToInternalByteBuffer(final byte[] processed, final int decryptedBytes) {
        if (this.internalByteBuffer == null) {
            this.internalByteBuffer = new byte[0];
        }

        final int currentSize = this.internalByteBuffer.length;
        this.internalByteBuffer = ArrayUtil.mergeByteArrays(this.internalByteBuffer, currentSize, processed, decryptedBytes);
    }

    public byte[] getIv() {
        return this.iv;
    }

    public InputStream getTargetStream() {
        return targetStream;
    }
}
