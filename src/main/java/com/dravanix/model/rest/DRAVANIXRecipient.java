/*
 * Recipient contract with address, name, uuid and public key data, plus release and
 * generatePublicKeyHash operations.
 */
package com.dravanix.model.rest;

public interface DRAVANIXRecipient {
    String getUuid();

    String getPublicKeyLock();

    String getPublicKey();

    String getPublicKeyHash();

    void release();

    String getAddress();

    String getName();

    void generatePublicKeyHash();
}
