/*
 * REST view linking a user uuid to an accessible uuid, an access key and a public key hash, read
 * as AccessDescriptorREST.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.AccessDescriptorREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = AccessDescriptorREST.class)
public interface DRAVANIXAccessDescriptor extends DRAVANIXObject {
    String getUserUuid();

    String getAccessibleUuid();

    String getAccessKey();

    String getPublicKeyHash();
}
