/*
 * REST tenant view, read as TenantREST, with name, uuid and a reseller uuid.
 */
package com.dravanix.model.rest;

import com.dravanix.dto.rest.TenantREST;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as = TenantREST.class)
public interface DRAVANIXTenant {
    String getName();

    String getUuid();

    String getResellerUuid();
}
