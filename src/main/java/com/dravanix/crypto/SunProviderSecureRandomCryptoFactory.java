package com.dravanix.crypto;

import java.security.SecureRandom;

/**
 * Class is able to create instances of secureRandoms by using the providers of sun.
 */
public class SunProviderSecureRandomCryptoFactory implements ISecureRandomFactory {

    private static final String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";
    private static final String SECURE_RANDOM_PROVIDER = "SUN";

    @Override
    public SecureRandom createSecureRandom() {
        try {
            return SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM, SECURE_RANDOM_PROVIDER);
        } catch (Exception e) {
            throw new RuntimeException("Creation of a secure random failed!", e);
        }
    }

    @Override
    public String getAlgorithm() {
        return SECURE_RANDOM_ALGORITHM;
    }
}
