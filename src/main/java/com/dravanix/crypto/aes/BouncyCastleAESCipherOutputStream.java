/*
 * Encrypts or decrypts bytes as they are written and passes the result to a wrapped stream, using
 * BouncyCastle's AES in CBC mode with padding. The cipher is built on the first write, which is
 * also when getIv is called, so a subclass can write a header to the target before any cipher
 * output. Each write forwards whatever output the cipher releases. flush runs doFinal to emit the
 * last padded block and resets the cipher, and close flushes before closing the wrapped stream.
 */
package com.dravanix.crypto.aes;

import com.dravanix.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class BouncyCastleAESCipherOutputStream extends OutputStream {

    public static final int DEFAULT_BUF_LEN = 4096;

    public static final int IV_LENGTH = 16;

    private OutputStream targetStream;

    private BufferedBlockCipher cipher;

    private Key key;

    private int mode;

    private byte[] iv;

    /**
     * Set by write and cleared by flush, so flush only finishes the cipher when data went in since
     * the last finish.
     */
    private boolean flushRequired;

    /**
     * Size of the array that doFinal writes into during flush.
     */
    private int bufferLength;

    public BouncyCastleAESCipherOutputStream(final OutputStream targetStream, final int cipherMode, final Key key, final int bufferLength, final byte[] iv) {
        this.targetStream = targetStream;
        this.iv = iv;
        this.mode = cipherMode;
        this.key = key;
        this.bufferLength = bufferLength;
    }

    public BouncyCastleAESCipherOutputStream(final OutputStream targetStream, final int cipherMode, final Key key, final byte[] iv) {
        this(targetStream, cipherMode, key, DEFAULT_BUF_LEN, iv);
    }


    protected BufferedBlockCipher createCipher(final int cipherMode, final Key key) {
        final boolean forEncryption;
        if (cipherMode == Cipher.DECRYPT_MODE) {
            forEncryption = false;
        } else if (cipherMode == Cipher.ENCRYPT_MODE) {
            forEncryption = true;
        } else {
            throw new IllegalArgumentException("The given cipher mode ['" + cipherMode + "'] is not supported!");
        }

        final AESEngine engine = new AESEngine();
        final CBCBlockCipher blockCipher = new CBCBlockCipher(engine);
        final PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(blockCipher);
        final KeyParameter keyParam = new KeyParameter(key.getEncoded());
        final byte[] iv = getIv();
        Assert.notNull(iv, "IV must not be null!");
        final ParametersWithIV parameterIV = new ParametersWithIV(keyParam, iv);
        cipher.init(forEncryption, parameterIV);

        return cipher;
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            this.targetStream.close();
        }
    }

    @Override
    public void flush() throws IOException {
        if (this.flushRequired) {
            final byte[] buf = new byte[this.bufferLength];
            int out;
            try {
                out = this.cipher.doFinal(buf, 0);
            } catch (Exception e) {
                throw new IOException("Could not flush encryption stream!", e);
            }
            this.targetStream.write(buf, 0, out);
            this.targetStream.flush();
            this.cipher.reset();
            // Clearing this makes a second flush, such as the one inside close, do nothing.
            this.flushRequired = false;
        }
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {

        if (this.cipher == null) {
            // Created lazily, so getIv and any IV a subclass writes to the target happen only once
            // data is first written. If nothing is ever written, flush and close emit nothing.
            this.cipher = createCipher(this.mode, this.key);
        }

        if (!this.flushRequired) {
            this.flushRequired = true;
        }

        // getUpdateOutputSize gives the most bytes processBytes can emit for len more input; only
        // the count processBytes returns is forwarded.
        final byte[] buf = new byte[this.cipher.getUpdateOutputSize(len)];
        final int decryptedBytes = this.cipher.processBytes(b, off, len, buf, 0);
        this.targetStream.write(buf, 0, decryptedBytes);
    }

    @Override
    public void write(final byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(final int b) throws IOException {
        throw new UnsupportedOperationException("Not yet tested -> Therefore method is not supported yet!");
    }

    public byte[] getIv() {
        return this.iv;
    }

    public OutputStream getTargetStream() {
        return targetStream;
    }
}
