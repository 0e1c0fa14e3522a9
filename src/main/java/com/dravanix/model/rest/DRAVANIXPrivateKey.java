/*
 * REST holder of a user's private key in encrypted form, tied to a user uuid, read as
 * PrivateKeyREST.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.PrivateKeyREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = PrivateKeyREST.class)
public interface DRAVANIXPrivateKey extends DRAVANIXObject {
    String getEncryptedPrivateKey();

    String getUserUuid();
}
