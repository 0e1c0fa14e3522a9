/*
 * Maps an algorithm name to a new engine bound to the given key, matching only "AES" or "RSA"
 * exactly and case-sensitively through String.equals. Any other value, including null, fails with
 * IllegalArgumentException.
 */
package com.dravanix.crypto;

import com.dravanix.crypto.aes.BouncyCastleAESEngine;
import com.dravanix.crypto.rsa.DefaultRSAEngine;

import java.security.Key;

/**
 * Creates AES and RSA crypto engines.
 */
public class DefaultCryptoFactory implements ICryptoFactory {

    @Override
    public ICryptoEngine createCryptoEngine(final String algorithm, final Key key) {
        ICryptoEngine rv;
        if (ICryptoFactory.ALGORITHM_AES.equals(algorithm)) {
            rv = new BouncyCastleAESEngine(key);
        } else if (ICryptoFactory.ALGORITHM_RSA.equals(algorithm)) {
            rv = new DefaultRSAEngine(key);
        } else {
            throw new IllegalArgumentException("Algorithm [" + algorithm + "] is not supported by this factory method!");
        }
        return rv;
    }
}
