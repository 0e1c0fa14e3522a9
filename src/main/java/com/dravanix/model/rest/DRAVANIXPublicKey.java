/*
 * REST holder of a user's public key and its hash, tied to a user uuid, read as PublicKeyREST.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.PublicKeyREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = PublicKeyREST.class)
public interface DRAVANIXPublicKey extends DRAVANIXObject {
    String getPublicKey();

    String getPublicKeyHash();

    String getUserUuid();
}
