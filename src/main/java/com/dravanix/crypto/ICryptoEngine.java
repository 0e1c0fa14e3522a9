package com.dravanix.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface Encryption / Decryption Engines must implement.
 */
public interface ICryptoEngine {

    /**
     * Encrypts a byte array.
     *
     * @param bytes Bytes to encrypt
     * @return Encrypted bytes
     */
    byte[] encryptBytes(final byte[] bytes);

    /**
     * Decrypts a byte array.
     *
     * @param bytes Bytes to decrypt
     * @return Decrypted bytes
     */
    byte[] decryptBytes(final byte[] bytes);

    /**
     * Encrypts all bytes read from an inputstream and writes the result to an OutputStream. All Exceptions thrown by
     * passed streams are rethrown to the caller!
     *
     * @param inputStream  Inputstream containing text bytes
     * @param outputStream OutputStream where encrypted bytes should be written
     * @param closeStreams if true, streams will be closed after processing
     * @return number of bytes processed
     * @throws IOException if reading or writing fails
     */
    long encryptStream(final InputStream inputStream, final OutputStream outputStream, final boolean closeStreams) throws IOException;

    /**
     * Decrypts all bytes read from an inputstream and writes the result to an OutputStream. All Exceptions thrown by
     * passed streams are rethrown to the caller!
     *
     * @param inputStream  Inputstream containing encrypted bytes
     * @param outputStream OutputStream where decrypted bytes should be written
     * @param closeStreams if true, streams will be closed after processing
     * @return number of bytes processed
     * @throws IOException if reading or writing fails
     */
    long decryptStream(final InputStream inputStream, final OutputStream outputStream, final boolean closeStreams) throws IOException;
}
