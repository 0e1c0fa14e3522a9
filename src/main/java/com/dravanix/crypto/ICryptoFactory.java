package com.dravanix.crypto;

import java.security.Key;

/**
 * Interface to a factory able to create crypto engines.
 */
public interface ICryptoFactory {

    public static final String ALGORITHM_AES = "AES";
    public static final String ALGORITHM_RSA = "RSA";

    /**
     * Creates a new crypto engine using given algorithm and key
     *
     * @param algorithm algorithm, e.g. AES
     * @param key       Key to use
     * @return Cryptoengine
     */
    ICryptoEngine createCryptoEngine(final String algorithm, final Key key);
}
