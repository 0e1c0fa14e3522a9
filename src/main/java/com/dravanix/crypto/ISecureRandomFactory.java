package com.dravanix.crypto;

import java.security.SecureRandom;

/**
 * Interface to an object able to create secureRandoms.
 */
public interface ISecureRandomFactory {

    /**
     * @return secure random
     */
    public SecureRandom createSecureRandom();

    /**
     * @return secure random algorithm used by this factory
     */
    public String getAlgorithm();
}
